/*
 * Builds the "Me" screen, with rows for opening the app's market page, picking a language, opening
 * the About screen and binding a PayPal email. initListener first reads the stored email from
 * BonusCenter. If that is null or empty and mailLoaded is false, it fetches account info from
 * DataManager. The PayPal row opens the binding dialog when no email is known and the bound dialog
 * otherwise. Both a successful fetch and a successful binding write the email to paypalMail and
 * the "PAYPAL_EMAIL" preference and set mailLoaded.
 */
package com.cylerix.android.keepsafe.ui.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.ui.paypal.PaypalBindedDialog
import com.android.skyunion.bonus.ui.paypal.PaypalBindingDialog
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.ui.dialog.RestartDialog
import com.cylerix.android.keepsafe.ui.setting.AboutActivity
import com.cylerix.android.keepsafe.util.CheckingUtils
import com.cylerix.android.keepsafe.util.RxUtils
import com.cylerix.android.keepsafe.widget.PopupLanguage
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.statusbar.StatusBarUtil
import android.content.Intent

class MeFragment : BaseFragment() {
    /**
     * Created on the first language pick and reused after that, so its cancel callback and
     * language are overwritten on each pick.
     */
    private var restartDialog: RestartDialog? = null

    // Set once the PayPal email is known, so it is not fetched again
    var mailLoaded = false


    /**
     * Built lazily on the first tap made while an email is known; rebinding reuses the same
     * bindingDialog instance that the PayPal row opens.
     */
    val bindedDialog: PaypalBindedDialog by lazy {
        PaypalBindedDialog(object : PaypalBindedDialog.CallBack {
            override fun onRebind() {
                recordUserEvent("Me_BindInfo_ChangeAccount_Click")

                bindingDialog.withEmail( "From_Me_Rebond")
                bindingDialog.show(activity?.supportFragmentManager!!, PaypalBindingDialog::class.java.name)
            }
        })
    }

    /**
     * The callback keeps three values in step: the field the PayPal row checks, the stored
     * preference, and mailLoaded, so later initListener calls skip the network fetch.
     */
    val bindingDialog: PaypalBindingDialog by lazy {
        PaypalBindingDialog(object : PaypalBindingDialog.CallBack {
            override fun onEmailBound(account: String) {
                paypalMail = account
                SPHelper.getInstance().putString("PAYPAL_EMAIL", account)
                mailLoaded = true
            }
        }, "From_Me")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the check is off the row is GONE, so its click listener, set in initListener, can
        // never fire.
        if (CheckingUtils.isCheckEnabled()) {
            requireView().findViewById<LinearLayout>(R.id.layout_paypal).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_paypal).visibility = View.GONE
        }
    }

    /**
     * Null and empty both mean no account is bound; the PayPal click handler and the fetch check
     * treat them alike.
     */
    var paypalMail: String? = ""


    override fun onResume() {
        super.onResume()
        StatusBarUtil.setColor(activity, ContextCompat.getColor(activity!!, com.skyunion.android.base.R.color.white))
        setStatusBarColor(com.skyunion.android.base.R.color.white)
    }

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.fragment_me

    override fun initListener() {
        paypalMail = BonusCenter.getPaypalEmail()
        // For example, a stored email of "" with mailLoaded false starts one request; once a fetch
        // or binding succeeds, later calls return early here.
        if ((paypalMail == null || paypalMail!!.isEmpty()) && !mailLoaded) {
            System.out.println("=======mPaypayMail")
            // A reply with success false leaves paypalMail and mailLoaded unchanged, so the next
            // initListener call asks again; errors only print a stack trace.
            DataManager.getInstance().getAccountInfo()
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(
                            { model ->
                                if (model.success) {
                                    System.out.println("=======mPaypayMailsss")
                                    paypalMail = model.data.email
                                    SPHelper.getInstance().putString("PAYPAL_EMAIL", model.data.email)
                                    mailLoaded = true
                                }
                            }
                    ) { it ->
                        System.out.println("=======mPaypayMaileee")
                        it.printStackTrace()

                    }
        }


        requireView().findViewById<LinearLayout>(R.id.layout_update).setOnClickListener {
            recordUserEvent("Me_Update_Click")
            // context!! throws if the fragment is detached when the tap arrives.
            CommonUtil.openMarket(activity, context!!.packageName)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_language).setOnClickListener {
            recordUserEvent("Me_Language_Click")

            onClickLanguage()
        }
        requireView().findViewById<LinearLayout>(R.id.layout_about).setOnClickListener {
            recordUserEvent("Me_About_Click")

            startActivity(Intent(activity!!, AboutActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_paypal).setOnClickListener {


            recordUserEvent("Me_Bind_Click")

            activity?.supportFragmentManager?.run {
                // Reads the field at tap time, so an email set by the fetch or binding callback
                // switches the row to the bound dialog.
                if (paypalMail == null || paypalMail!!.isEmpty()) {
                    bindingDialog.show(this, PaypalBindingDialog::class.java.name)
                } else {
                    recordUserEvent("Me_BindInfo_Show")

                    bindedDialog.show(this, PaypalBindedDialog::class.java.name)
                }
            }


        }
    }

    override fun initData() {
        loadData()
    }


    private fun onClickLanguage() {
        val languagePopup = PopupLanguage(activity!!)
        // The chosen position becomes the dialog's language; cancelling dismisses the dialog and
        // resets the popup's selection.
        languagePopup.listener = { _, position ->
            if (restartDialog == null) {
                restartDialog = RestartDialog()
            }
            restartDialog?.cancelFunc = {
                restartDialog?.dismiss()
                languagePopup.resetSelection()
            }
            restartDialog?.language = position
            restartDialog?.show(activity!!.supportFragmentManager, RestartDialog::class.java.name)
        }
        // Anchored to layout_more_main and centred with no offset.
        languagePopup.showAtLocation(requireView().findViewById<LinearLayout>(R.id.layout_more_main), Gravity.CENTER, 0, 0)
    }


    fun noOp() {
    }
}
