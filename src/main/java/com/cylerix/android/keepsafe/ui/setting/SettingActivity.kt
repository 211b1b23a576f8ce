/*
 * Builds the side-menu settings screen on BaseActivity's hooks: getLayoutId supplies the layout,
 * initView places content under the status bar, and initListener wires each row to an analytics
 * call through recordUpEvent followed by its action. The update-tip dot is read from the
 * "show_update_tip" preference both in initView and on every onResume, so a flag changed on
 * another screen shows up when the user returns. Choosing a language chains a PopupLanguage into a
 * single reused RestartDialog. Sharing fetches share info off the main thread and caches its url
 * under "share_url_key", which the failure path then reuses.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.model.ShareModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity
import com.cylerix.android.keepsafe.ui.dialog.RestartDialog
import com.cylerix.android.keepsafe.widget.PopupLanguage
import com.skyunion.android.base.ViewColor
import com.skyunion.android.base.net.model.ResponseModel
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity:BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        refreshUpdateTipDot()
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.visibility = View.GONE
        // The top padding equals the status bar height so the content starts below the status bar,
        // because the title bar above it is hidden.
        vgAll.setPadding(0, ViewColor.getStatusBarHeight(this),0,0)
        refreshUpdateTipDot()
    }

    // Shows the dot on the menu while an update tip is pending
    private fun refreshUpdateTipDot() {
        if(SPHelper.getInstance().getBoolean("show_update_tip",false)) {
            ivUpdateTipDot.visibility= View.VISIBLE
        } else {
            ivUpdateTipDot.visibility= View.GONE
        }
    }

    override fun initEvent() {
    }

    override fun initListener() {
        ivBack.setOnClickListener { onBackPressed() }
        tvLanguage.setOnClickListener {
            recordUpEvent("Sidebar_Language_Click")
            // A popup window needs a live activity window, so it is skipped once the activity is
            // finishing.
            if(!isFinishing){
                showLanguagePop()
            }
        }
        tvShare.setOnClickListener {
            recordUpEvent("Sidebar_Share_Click")
            shareApp()
        }
        tvEvaluation.setOnClickListener {
            recordUpEvent("Sidebar_Rate_Click")
            CommonUtil.openMarket(this, packageName)
        }
        tvFacebook.setOnClickListener {
            recordUpEvent("Sidebar_FollowUs_Click")
            // The first argument is an app deep link and the second is the web page used when the
            // link cannot be opened.
            CommonUtil.openUriWithFallback(this,"fb://page/000000000000000","https://www.facebook.com/ExamplePage/")
        }
        tvFeedBack.setOnClickListener {
            recordUpEvent("Sidebar_Feedback_Click")
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        tvAbout.setOnClickListener {
            recordUpEvent("Sidebar_About_Click")
            startActivity(Intent(this, AboutActivity::class.java))
        }
        ivDownload.setOnClickListener {
            recordUpEvent("Sidebar_Recommend_Keeplock_Click")
            CommonUtil.openBrowser(this,"https://go.onelink.me/app/placeholder1")
        }
        tvPolicy.setOnClickListener {
            recordUpEvent("Sidebar_PrivacyPolicy_Click")
            BrowserWebActivity.start(this, getString(R.string.PrivatePolicy), "http://company.example/privacy-policy.html")
        }
        tvService.setOnClickListener {
            recordUpEvent("Sidebar_TermsofService_Click")
            BrowserWebActivity.start(this, getString(R.string.TermsOfService), "http://company.example/terms-service.html")
        }
    }

    private var popupLanguage: PopupLanguage? = null
    private var restartDialog : RestartDialog?=null

    private fun showLanguagePop() {
        // A new popup is built on every tap and replaces the field, so the listener's
        // popupLanguage!! always refers to the popup currently shown.
        popupLanguage = PopupLanguage(this)
        // The listener ignores its first argument and passes the selected language sign to the
        // dialog. The dialog is created once and reused, but its cancelFunc and language are set
        // again on every selection.
        popupLanguage!!.listener = { _, sign ->
            if(restartDialog == null){
                restartDialog= RestartDialog()
            }
            restartDialog?.cancelFunc = {
                restartDialog?.dismiss()
                popupLanguage!!.resetSelection()
            }
            restartDialog!!.language = sign
            if(!isFinishing) {
                // The class name serves as the fragment tag.
                restartDialog!!.show(supportFragmentManager, RestartDialog::class.java.name)
            }
        }
        // The popup is centred over the root view vgAll.
        popupLanguage!!.showAtLocation(vgAll, Gravity.CENTER, 0, 0)
    }


    private fun shareApp() {
        // The response is handled on the main thread because both callbacks open the share sheet.
        DataManager.getInstance().shareInfo
                .compose(bindToLifecycle<ResponseModel<ShareModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResponseModel<ShareModel>> {
                    @Throws(Exception::class)
                    override fun accept(responseModel: ResponseModel<ShareModel>) {
                        L.log("获取分享信息  title:" + responseModel.data.title + "  content:" + responseModel.data.content + "  url:" + responseModel.data.url + "  img:" + responseModel.data.image)
                        // The url is stored before sharing so that a later failed request can
                        // share the most recent url received.
                        SPHelper.getInstance().putString("share_url_key", responseModel.data.url)
                        CommonUtil.shareText(this@SettingActivity, responseModel.data.title, getString(R.string.more_txt_sharecontext), responseModel.data.content, responseModel.data.url)
                    }
                }, Consumer { throwable ->
                    // Falls back to the default share content and the last known share url
                    L.log("获取分享信息失败 ： " + throwable.message)
                    // The title and text come from string resources. The url is the cached one, or
                    // the built-in default if no request has ever succeeded.
                    CommonUtil.shareText(this@SettingActivity, getString(R.string.keep_safe_app_name), getString(R.string.Sidebar_Share_SelectShare), getString(R.string.more_txt_sharecontext), SPHelper.getInstance().getString("share_url_key", "https://go.onelink.me/app/placeholder2"))
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super so the custom animation replaces the default exit: R.anim.none
        // applies to the screen that is revealed and left_out to this one.
        overridePendingTransition(R.anim.none, R.anim.left_out)
    }

}
