/*
 * Shows a subscription screen: a fixed list of VIP benefits, a header that depends on VIP status,
 * and, for users who are not VIP, up to three paid plans fetched from DataManager. The host must
 * call init() once before anything else; it wires the GooglePayUtil purchase helper, the adapter
 * and the first refresh. The cached UserModel under "user_bean_key" decides through applyVipState
 * whether plans are fetched or hidden. A purchase runs from onClick(btn_buy) to createOrder, then
 * payUtil.buyItem, then onPurchaseCompleted, then verifyOrder, with temp_item_id and temp_order_id
 * carrying the order between those steps. mainFirst suppresses the loading dialog and the show
 * events until the first plan response arrives.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.vending.billing.utils.Purchase
import com.cylerix.android.keepsafe.adapter.VipAdapter
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.AutoJunkFileCommand
import com.cylerix.android.keepsafe.data.AutoSafeCommand
import com.cylerix.android.keepsafe.data.CheckLoginCommand
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.Vip
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.ui.dialog.CommonTipDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.ACache
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsafe.util.RxUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.getPeriodRes
import com.syvitia.common.DisplayUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_vip.view.*

class VipView(context: Context?, attrs: AttributeSet? = null) : FrameLayout(context ?: BaseApp.getInstance().getContext(), attrs), View.OnClickListener, CommonTipDialog.OnBtnCallBack, GooglePayUtil.OnBuyListener {
    // Created in init(); isPayReady() reports false until then.
    private var payUtil: GooglePayUtil? = null
    private var fragment: BaseFragment? = null
    private var activity: BaseActivity? = null
    private var callBack: OnVipCallBack? = null
    private var tipDialog: CommonTipDialog? = null
    // Index of the selected plan in subscriptionModels. It stays -1 until showVipContent selects
    // plan 0, and the buy path and verifyOrder index the list with it.
    private var checkIndex = -1
    private var subscriptionModels: List<SubscriptionModel>? = null
    private var adapter: VipAdapter? = null
    // Set by setIsMainFirst(). While true, the loading dialog and the "show" analytics events are
    // skipped. The first plan response, success or failure, resets it to false.
    private var mainFirst = false
    // Chooses the analytics event names: 1 and 2 map to their own names, and any other value uses
    // the generic "Vip_" names.
    private var source: Int = 0

    var showToast = false
    // Server order id sent with the receipt in verifyOrder. It comes from a new order or from the
    // ACache entry, and it is reset to 0 before each buy.
    var temp_order_id = 0L

    // Set only when a new order is created. While it is empty, verifyOrder falls back to the item
    // id of the selected plan.
    var temp_item_id: String = ""

    // Prefix for ACache keys that hold an order id per item, for example "oldItem" + itemId.
    val oldItem = "oldItem"

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_vip, this)
        // The spacer views show only when the screen height reported by DisplayUtil exceeds 1920.
        // VIP users get them regardless through applyVipState.
        setNullVisibility(DisplayUtil.getScreenHeight() > 1920)
        rl_item_1?.setOnClickListener(this)
        rl_item_2?.setOnClickListener(this)
        rl_item_3?.setOnClickListener(this)
        btn_buy?.setOnClickListener(this)
        btn_restart?.setOnClickListener(this)
    }

    private fun setNullVisibility(visible: Boolean) {
        v_null_1?.visibility = if (visible) View.VISIBLE else View.GONE
        v_null_2?.visibility = if (visible) View.VISIBLE else View.GONE
        v_null_3?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Takes effect on the first load only if called before init(), because init() runs
    // refreshData(true) right away.
    fun setIsMainFirst() {
        mainFirst = true
    }

    // Order matters: the adapter must exist before loadVipItems adds rows, because adapter is used
    // through safe calls and rows added to a null adapter are silently dropped.
    fun init(activity: BaseActivity, fragment: BaseFragment?, source: Int, callBack: OnVipCallBack) {
        this.activity = activity
        this.fragment = fragment
        this.source = source
        this.callBack = callBack
        // Every CheckLoginCommand re-runs refreshData(false) on the main thread until the
        // activity's lifecycle ends, and errors are ignored. checkLogin() posts this command
        // itself, so this view also refreshes after its own check.
        RxBus.getInstance().toFlowable(CheckLoginCommand::class.java)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refreshData(false) }, {})
        payUtil = GooglePayUtil(this.activity, fragment)
        payUtil?.startBuy(this, false)
        setupAdapter()
        loadVipItems()
        refreshData(true)
    }

    fun isPayReady(): Boolean {
        return payUtil != null
    }

    // When first is true and mainFirst is false, one show event is tracked, chosen by source. The
    // VIP state is then reapplied from the cached user.
    fun refreshData(first: Boolean) {
        if (first && !mainFirst) {
            when (source) {
                1 -> trackEvent("Home_Tab_Vip_Sum_Show")
                2 -> trackEvent("Open_Vip_Show")
                else -> trackEvent("Vip_Show")
            }
        }
        // Logged-out users request plans directly. Logged-in users reach requestSubscriptionItems
        // only through applyVipState, and only when they are not VIP.
        if (!isLoggedIn()) {
            requestSubscriptionItems()
        }

        // If no user is cached, the header keeps its inflated state and no VIP state is applied.
        val userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (userModel != null)
            // A user_level of 0 means not VIP, and any other level counts as VIP.
            applyVipState(first, userModel.user_level != 0, userModel.expireTime)
    }

    // Rebuilds the four fixed benefit rows from scratch, so repeated calls don't duplicate them.
    private fun loadVipItems() {
        val vips: MutableList<Vip> = mutableListOf(
                Vip(R.drawable.ic_vip_01, R.string.Subscribe_NoAD),
                Vip(R.drawable.ic_vip_02, R.string.Subscribe_VipFeedBack),
                Vip(R.drawable.ic_vip_03, R.string.Subscribe_AutoJunkfile),
                Vip(R.drawable.ic_vip_04, R.string.Subscribe_AutoSafe)
        )
        adapter?.clear()
        // Set before the rows are added so that the adapter sees the current login state when it
        // binds them.
        VipAdapter.vipFlag = isLoggedIn()
        adapter?.addAll(vips)
        // Scrolls the page back to the top after 100 ms, once the rebuilt list has had time to lay
        // out.
        BaseApp.postDelayed(Runnable {
            activity?.runOnUiThread(Runnable {
                nsv?.scrollTo(0, 0)
            })
        }, 100)
    }

    private fun setupAdapter() {
        setupLayoutManager()
        adapter = VipAdapter()
        recyclerview.adapter = adapter
    }

    // Logged-in users get a single-column list and everyone else a two-column grid. setupAdapter
    // runs this again on each VIP state change, so the layout follows login changes.
    private fun setupLayoutManager() {
        if (isLoggedIn()) {
            recyclerview.layoutManager = LinearLayoutManager(activity)
        } else {
            recyclerview.layoutManager = GridLayoutManager(activity, 2)
        }
    }

    private fun isLoggedIn(): Boolean {
        return UserHelper.isLoggedIn()
    }

    // The dialog's confirm button calls onSubmit, which forwards to the host's onVipError.
    private fun showSubscribeSuccess() {
        if (activity == null || activity!!.isFinishing)
            return
        tipDialog = CommonTipDialog()
        tipDialog?.setContent(context.getString(R.string.toast_subscribe_succeed))
        if (activity?.isFinishing == false)
            tipDialog?.show(activity?.supportFragmentManager)
        tipDialog?.setCallBack(this)
    }

    private fun requestSubscriptionItems() {
        if (!mainFirst) activity?.showLoading()
        DataManager.getInstance()
                .subscriptionList
                .map { subscriptionListModel ->
                    if (subscriptionListModel != null && subscriptionListModel.data.size >= 0) {
                        subscriptionListModel.data
                    } else null
                }
                .compose(activity?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ models ->
                    if (activity == null) return@subscribe
                    // An empty plan list is handled the same way as a network failure.
                    if (!ObjectUtils.isEmpty(models)) {
                        subscriptionModels = models
                        showVipContent()
                    } else {
                        // The loading dialog was shown only when mainFirst was false, so it is
                        // dismissed only then. Otherwise this first response just ends the
                        // mainFirst period.
                        if (!mainFirst)
                            activity?.dismissLoading()
                        else
                            mainFirst = false
                        showNetworkError()
                    }
                }, { e ->
                    if (activity == null) return@subscribe
                    if (!mainFirst)
                        activity?.dismissLoading()
                    else
                        mainFirst = false
                    showNetworkError()
                    L.error("subscriptionGetItems error: " + e.message)
                })
    }

    // Swaps the plans for the restart panel, whose button calls refreshData(false), and tells the
    // host through onVipError.
    private fun showNetworkError() {
        if (Constants.NETWORK_TOAST_SWITCH == 1)
            ToastUtils.showToast(R.string.network_error_desc)
        rl_vip_content?.visibility = View.GONE
        rl_restart?.visibility = View.VISIBLE
        callBack?.onVipError()
    }

    // Items 2 and 3 are hidden first and then revealed only in order. For example, with two plans,
    // items 1 and 2 bind and bindThirdItem is never called. If plan 1 has no country_price,
    // neither later item is shown.
    private fun showVipContent() {
        if (ObjectUtils.isEmpty(subscriptionModels))
            return
        rl_vip_content?.visibility = View.VISIBLE
        rl_restart?.visibility = View.GONE
        if (!mainFirst)
            activity?.dismissLoading()
        else
            mainFirst = false
        ll_vip_item?.visibility = View.VISIBLE
        ll_buy?.visibility = View.VISIBLE
        rl_item_2?.visibility = View.GONE
        rl_item_3?.visibility = View.GONE
        if (bindFirstItem() && bindSecondItem())
            bindThirdItem()
        // selectItem repaints backgrounds only when the index changes. checkIndex starts at -1, so
        // the first load highlights the first plan.
        selectItem(0)
    }

    // Returns false when the list is empty or the first plan has no country_price, which stops
    // items 2 and 3 from binding.
    private fun bindFirstItem(): Boolean {
        if (ObjectUtils.isEmpty(subscriptionModels))
            return false
        val model1 = subscriptionModels!![0]
        if (model1?.country_price == null) {
            return false
        }
        tv_discount_price_1?.text = model1.country_price.discount_price
        tv_original_price_1?.text = model1.country_price.original_price
        tv_original_price_1?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_period_1?.setText(model1.period.getPeriodRes())
        // A recommended plan shows "HOT" in place of the saving. Otherwise a save value of "30%"
        // is shown as "-30%".
        if (model1.recommend)
            tv_save_1?.text = "HOT"
        else
            tv_save_1?.text = "-${model1.country_price.save}"
        // Trial plans fill tip_try_out with the trial days, the period name and the discounted
        // price. Other plans fill tip_auto_renew with the period name and the price.
        tv_desc_1?.text = if (model1.trial)
            activity?.getString(R.string.tip_try_out, model1.trial_days, activity?.getString(model1.period.getPeriodRes()), model1.country_price?.discount_price)
        else
            activity?.getString(R.string.tip_auto_renew, activity?.getString(model1.period.getPeriodRes()), model1.country_price?.discount_price)
        // The buy bar appears as soon as the first plan binds, whatever happens to plans 2 and 3.
        ll_buy?.visibility = View.VISIBLE
        return true
    }

    // Needs at least two plans and a country_price on the second. Returning false keeps item 3
    // hidden.
    private fun bindSecondItem(): Boolean {
        if (ObjectUtils.isEmpty(subscriptionModels) || subscriptionModels!!.size < 2)
            return false
        val model2 = subscriptionModels!![1]
        if (model2?.country_price == null) {
            return false
        }
        rl_item_2?.visibility = View.VISIBLE
        tv_discount_price_2?.text = model2.country_price.discount_price
        tv_original_price_2?.text = model2.country_price.original_price
        tv_original_price_2?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_period_2?.setText(model2.period.getPeriodRes())
        if (model2.recommend)
            tv_save_2?.text = "HOT"
        else
            tv_save_2?.text = "-${model2.country_price.save}"
        tv_desc_2?.text = if (model2.trial)
            activity?.getString(R.string.tip_try_out, model2.trial_days, activity?.getString(model2.period.getPeriodRes()), model2.country_price?.discount_price)
        else
            activity?.getString(R.string.tip_auto_renew, activity?.getString(model2.period.getPeriodRes()), model2.country_price?.discount_price)
        return true
    }

    // Needs at least three plans. Extra plans beyond the third are never shown.
    private fun bindThirdItem() {
        if (ObjectUtils.isEmpty(subscriptionModels) || subscriptionModels!!.size < 3)
            return
        val model3 = subscriptionModels!![2]
        if (model3?.country_price == null) {
            return
        }
        rl_item_3?.visibility = View.VISIBLE
        tv_discount_price_3?.text = model3.country_price.discount_price
        tv_original_price_3?.text = model3.country_price.original_price
        tv_original_price_3?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_period_3?.setText(model3.period.getPeriodRes())
        if (model3.recommend)
            tv_save_3?.text = "HOT"
        else
            tv_save_3?.text = "-${model3.country_price.save}"
        tv_desc_3?.text = if (model3.trial)
            activity?.getString(R.string.tip_try_out, model3.trial_days, activity?.getString(model3.period.getPeriodRes()), model3.country_price?.discount_price)
        else
            activity?.getString(R.string.tip_auto_renew, activity?.getString(model3.period.getPeriodRes()), model3.country_price?.discount_price)
    }

    // On success the event for the selected plan is tracked, the activity result is set to
    // RESULT_OK and the success dialog is shown. verifyOrder only calls this with true.
    private fun handleBuyResult(success: Boolean) {
        if (success) {
            when (checkIndex) {
                0 -> trackEvent("Vip_1_buyseccuessed_Click")
                1 -> trackEvent("Vip_2_buyseccuessed_Click")
                2 -> trackEvent("Vip_3_buyseccuessed_Click")
            }
            activity?.setResult(Activity.RESULT_OK)
            showSubscribeSuccess()
        } else
            ToastUtils.showToast(R.string.toast_subscribe_failed)
    }

    fun trackEvent(event: String?) {
        UpEventUtil.reportEventWithContext(event, activity)
    }

    // Fetches the user level, writes it and the expiry into the cached UserModel, and applies the
    // VIP side effects. It then posts CheckLoginCommand, which makes every subscriber, this view
    // included, run refreshData(false). A response whose code is not 0, or a missing cached user,
    // changes nothing.
    fun checkLogin() {
        DataManager.getInstance()
                .userLevel
                .compose(activity?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    if (model != null && model.code == 0) {
                        val userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
                        if (userModel != null) {
                            // When data is null, the command is still posted and the cached state
                            // is reapplied unchanged.
                            if (model.data != null) {
                                userModel.user_level = model.data.user_level
                                userModel.expireTime = model.data.expire_time
                                SPHelper.getInstance().putObject("user_bean_key", userModel)
                                val isVip = userModel.user_level != 0
                                // VIP status switches both automatic features and ad suppression
                                // together, and RxBus tells listeners about the auto features.
                                SPHelper.getInstance().putBoolean("auto_junk_file", isVip)
                                SPHelper.getInstance().putBoolean("auto_safe", isVip)
                                RxBus.getInstance().post(AutoJunkFileCommand(isVip))
                                RxBus.getInstance().post(AutoSafeCommand(isVip))
                                AdManager.setSuppressed(isVip)
                                com.cylerix.android.keepsafe.util.refreshAd()
                            }
                            RxBus.getInstance().post(CheckLoginCommand())
                            // Passing first=true tracks the header show event again whenever
                            // mainFirst is false.
                            applyVipState(true, userModel.user_level != 0, userModel.expireTime)
                        }
                    }
                }, { e ->
                    L.error("checkLogin error: " + e.message)
                })
    }

    // Sets the header image and colour from isVip. It rebuilds the adapter so the layout manager
    // matches the login state, then either fetches plans (not VIP) or hides the plan list and buy
    // bar (VIP).
    private fun applyVipState(first: Boolean, isVip: Boolean, expiryTime: Long?) {
        iv_top?.setImageResource(if (isVip) R.drawable.ima_vip_01 else R.drawable.ima_vip_02)
        tv_top?.setTextColor(ContextCompat.getColor(context, if (isVip) R.color.vip_item else R.color.t6))
        if (isVip) {
            if (tv_top?.visibility == View.GONE) tv_top?.visibility = View.VISIBLE
            if (tv_expire_time?.visibility == View.GONE) tv_expire_time?.visibility = View.VISIBLE
            if (tv_top_right?.visibility == View.GONE) tv_top_right?.visibility = View.VISIBLE
            if (first && !mainFirst) {
                when (source) {
                    1 -> trackEvent("Home_Tab_Vip_Show")
                    2 -> trackEvent("Open_Vip_1_Show")
                    else -> trackEvent("Vip_1_Show")
                }
            }
            // A null expiry is formatted as 0 with the "yyyy/MM/dd" pattern.
            tv_expire_time?.text = activity?.getString(R.string.Subscribe_Termofvalidity, TimeUtil.formatTime(expiryTime
                    ?: 0, "yyyy/MM/dd"))
        } else {
            if (tv_top?.visibility == View.GONE) tv_top?.visibility = View.VISIBLE
            if (tv_expire_time?.visibility == View.VISIBLE) tv_expire_time?.visibility = View.GONE
            if (tv_top_right?.visibility == View.VISIBLE) tv_top_right?.visibility = View.GONE
            if (first && !mainFirst) {
                when (source) {
                    1 -> trackEvent("Home_Tab_Usual_Show")
                    2 -> trackEvent("Open_Vip_2_Show")
                    else -> trackEvent("Vip_2_Show")
                }
            }
        }
        setupAdapter()
        loadVipItems()
        if (isVip)
            setNullVisibility(true)
        if (!isVip)
            requestSubscriptionItems()
        else {
            ll_vip_item?.visibility = View.GONE
            ll_buy?.visibility = View.GONE
        }
    }

    // Purchase results reach payUtil only through this method, so the host has to forward its
    // activity results here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        payUtil?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // Taps that CommonUtil treats as a fast double click are dropped.
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        when (v?.id) {
            // Selecting a plan row needs loaded plans, otherwise the host gets onVipError, and it
            // needs a network connection, otherwise a toast is shown.
            R.id.rl_item_1 -> {
                if (ObjectUtils.isEmpty(subscriptionModels)) {
                    callBack?.onVipError()
                    return
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return
                }
                trackEvent("VIP_${1}Month_Click")
                selectItem(0)
            }
            R.id.rl_item_2 -> {
                if (ObjectUtils.isEmpty(subscriptionModels)) {
                    callBack?.onVipError()
                    return
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return
                }
                trackEvent("VIP_1Quarter_Click")
                selectItem(1)
            }
            R.id.rl_item_3 -> {
                if (ObjectUtils.isEmpty(subscriptionModels)) {
                    callBack?.onVipError()
                    return
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return
                }
                trackEvent("VIP_1Year_Click")
                selectItem(2)
            }
            // Events are tracked even when the purchase is then refused for lack of network or
            // plans.
            R.id.btn_buy -> {
                when (checkIndex) {
                    0 -> {
                        trackEvent("Vip_1_buy_Click")
                        trackEvent("VIP_${1}Month_BuyClick")
                    }
                    1 -> {
                        trackEvent("Vip_2_buy_Click")
                        trackEvent("VIP_1Quarter_BuyClick")
                    }
                    2 -> {
                        trackEvent("Vip_3_buy_Click")
                        trackEvent("VIP_1Year_BuyClick")
                    }
                }
                if (NetworkUtils.isNetworkAvailable(activity) && !ObjectUtils.isEmpty(subscriptionModels)) {
                    // Clears the ids of any earlier purchase so that verifyOrder doesn't send
                    // stale values.
                    temp_item_id = ""
                    temp_order_id = 0L
                    // checkIndex is at least 0 here whenever plans loaded, because showVipContent
                    // selected plan 0.
                    val itemId = subscriptionModels!![checkIndex].item_id
                    createOrder(itemId)
                } else {
                    ToastUtils.showToast(R.string.network_error_desc)
                }
            }
            R.id.btn_restart -> refreshData(false)
        }
    }

    // Backgrounds are repainted only when the index changes, and indexes outside 0 to 2 are
    // ignored.
    private fun selectItem(index: Int) {
        when (index) {
            0 -> {
                if (0 != checkIndex) {
                    checkIndex = 0
                    rl_item_1?.setBackgroundResource(R.drawable.bg_vip_item)
                    rl_item_2?.setBackgroundResource(R.drawable.bg_vip_item_n)
                    rl_item_3?.setBackgroundResource(R.drawable.bg_vip_item_n)
                }
            }
            1 -> {
                if (1 != checkIndex) {
                    checkIndex = 1
                    rl_item_1?.setBackgroundResource(R.drawable.bg_vip_item_n)
                    rl_item_2?.setBackgroundResource(R.drawable.bg_vip_item)
                    rl_item_3?.setBackgroundResource(R.drawable.bg_vip_item_n)
                }
            }
            2 -> {
                if (2 != checkIndex) {
                    checkIndex = 2
                    rl_item_1?.setBackgroundResource(R.drawable.bg_vip_item_n)
                    rl_item_2?.setBackgroundResource(R.drawable.bg_vip_item_n)
                    rl_item_3?.setBackgroundResource(R.drawable.bg_vip_item)
                }
            }
        }
    }

    // The purchase token is verified against the order that is currently stored.
    override fun onPurchaseCompleted(mToken: String) {
        verifyOrder(mToken)
    }

    override fun onPurchaseSuccess(purchase: Purchase) {

    }

    // The loading dialog is dismissed unless the host is MainActivity. The error message is shown
    // either way.
    override fun onPurchaseError(mErrorMsg: String?) {
        if (activity !is MainActivity)
            activity?.dismissLoading()
        ToastUtils.showToast(mErrorMsg)
    }

    override fun onSubmit() {
        callBack?.onVipError()
    }

    // A cached id for the item skips order creation. That path leaves temp_item_id empty, so
    // verifyOrder uses the selected plan. On failure no purchase is started.
    fun createOrder(itemId: String) {
        // Reuse an order id cached earlier for this item instead of creating a new order
        val key = ACache.get(context).getAsString(oldItem + itemId)
        key?.let {
            if (key.isNotEmpty()) {
                temp_order_id = key.toLong()
                payUtil?.buyItem(itemId)
                return
            }
        }
        val map = HashMap<String, Any>()
        map["package_name"] = context.packageName
        map["item_id"] = itemId
        temp_item_id = itemId
        DataManager.getInstance()
                .createOrder(map)
                .compose(RxUtils.applySchedulers())
                .subscribe({ model ->
                    temp_order_id = model!!.getData().order_id
                    ACache.get(context).put(oldItem + itemId, model.getData().order_id.toString(), 600)
                    payUtil?.buyItem(itemId)
                }, { e ->
                    L.error("checkLogin error: " + e.message)
                })
    }

    // Sends the package name, item id, order id and purchase token to the server.
    fun verifyOrder(token: String) {
        val map = HashMap<String, Any>()
        map["package_name"] = context.packageName
        // Handles the cached-order path, where createOrder left temp_item_id empty.
        if (temp_item_id.isEmpty())  temp_item_id = subscriptionModels!![checkIndex].item_id
        map["item_id"] = temp_item_id
        map["order_id"] = temp_order_id
        map["receipt_data"] = token
        DataManager.getInstance()
                .createSubscriptionOrder(map)
                .compose(RxUtils.applySchedulers())
                .subscribe({ model ->
                    if (callBack != null) {
                        activity?.dismissLoading()
                        if (model != null) {
                            handleBuyResult(true)
                        }
                        // Refreshes the VIP state from the server and drops the cached order id,
                        // so the next purchase creates a new order.
                        checkLogin()
                        ACache.get(context).remove(oldItem + temp_item_id)
                    }
                }, { e ->
                    SPHelper.getInstance().putObject("vip_pay", map)
                    L.error("googlePayVerifyReceipt error: " + e.message)
                })
    }

    // onVipError is called on a plan load failure, on a tap on a plan row before plans load, and
    // on the success dialog's confirm button.
    interface OnVipCallBack {
        fun onVipError()
    }
}
