/*
 * Shows a pop-up screen over a translucent background with a caller's name, number and a time. It
 * offers to call the number back, open the list through the reject-call provider, or dismiss, and
 * every button ends with finish. Callers launch it with start, which packs the three values into
 * intent extras under the companion keys. updateFromIntent reads them back both on first display
 * and in onNewIntent, so a running instance shows the latest values. On API 26, window setup may
 * clear the activity's fixed orientation through reflection when the theme is translucent or
 * floating.
 */
package com.cylerix.android.rejectcall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Bundle

import com.android.skyunion.baseui.BaseActivity
import com.android.skyunion.component.ComponentFactory
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.utils.PhoneUtils
import com.cylerix.android.rejectcall.utils.formatTime
import com.cylerix.android.rejectcall.utils.toDate

import java.lang.reflect.Method

import kotlinx.android.synthetic.main.activity_launcher_dialog.*

class LauncherDialog : BaseActivity() {

    /**
     * { 捕获父类 onResume 抛出的异常 }
     *
     */
    override fun onResume() {
        try {
            super.onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initWindow() {
        lockOrientation = false
        // Only on API 26 exactly, where the platform rejects a fixed orientation on a translucent
        // or floating activity, the orientation recorded in the activity's info is cleared.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O && isTranslucent()) {
            unlockOrientation()
        }
    }

    /**
     * { 是否是透明或浮动样式 }
     *
     */
    private fun isTranslucent(): Boolean {
        var isTranslucentOrFloating = false
        try {
            // Looks up the hidden ActivityInfo.isTranslucentOrFloating(TypedArray) and the
            // internal Window styleable array by reflection. If a lookup or the call fails, the
            // exception is printed and false is returned.
            val isTranslucentOrFloatingMethod: Method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window").get(null) as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            isTranslucentOrFloatingMethod.isAccessible = true
            // The method is static, hence the null receiver. The attribute array is recycled even
            // when invoke throws.
            isTranslucentOrFloating = try { isTranslucentOrFloatingMethod.invoke(null, ta) as Boolean } finally { ta.recycle() }
            isTranslucentOrFloatingMethod.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucentOrFloating
    }

    /**
     * { 取消固定方向 }
     *
     */
    private fun unlockOrientation(): Boolean {
        try {
            val activityInfo = Activity::class.java.getDeclaredField("mActivityInfo")
            activityInfo.isAccessible = true
            // Changes the activity's own ActivityInfo object in place. Returns true only when the
            // field was found and written.
            val o = activityInfo.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfo.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_launcher_dialog
    }

    var phone = ""
    override fun initListener() {
        txv_call.setOnClickListener {
            // An empty number, the default when the extra is missing, skips dialing but still
            // closes the pop-up.
            if (phone.isNotEmpty()) {
                PhoneUtils.callPhone(this, phone)
            }
            finish()
        }
        txv_time.setOnClickListener {
            logEvent("Phoneintercept_phoneblock_popup_listclick")
            ComponentFactory.getInstance().rejectCallProvider.openList(this)
            finish()
        }
        txv_cancel.setOnClickListener {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        logEvent("Phoneintercept_phoneblock_popup_show")
        titleBar.setGone()
        rootLayout.setBackgroundResource(R.color.translucent75)
        updateFromIntent(intent)
    }

    fun updateFromIntent(intent: Intent?) {
        if (intent != null) {
            txv_name.text = intent.getStringExtra(nameKey)
            // A missing phone extra becomes an empty string. A missing time becomes 0, which is
            // still formatted and shown.
            phone = intent.getStringExtra(phoneKey) ?: ""
            txv_phone.text = phone
            txv_time.text = intent.getLongExtra(timeKey, 0).toDate().formatTime()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        updateFromIntent(intent)
    }

    override fun initData() {
    }

    override fun onRelease() {
    }


    companion object {

        var nameKey = "LauncherDialog_NAME"
        var phoneKey = "LauncherDialog_PHONE"
        var timeKey = "LauncherDialog_TIME"

        fun start(context: Context, name: String, phone: String, time: Long) {
            try {
                val intent = Intent(context, LauncherDialog::class.java)
                // NEW_TASK lets a context that is not an activity, such as a service or receiver,
                // start this screen. Any launch failure is only printed.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(nameKey, name)
                intent.putExtra(phoneKey, phone)
                intent.putExtra(timeKey, time)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
