/*
 * Main screen of the call-blocking feature: it turns blocking on and off, shows how many calls
 * were blocked and how many are unread, and opens the blacklist and blocked-call history screens.
 * Turning blocking on first checks READ_CONTACTS and CALL_PHONE, logs which ones are missing in
 * the two WasDenied flags, then requests both through SoulPermission. When both are granted, it
 * stores the enabled state and restarts PhoneStateService. On every resume, updatePermissionState
 * compares the current grants with those flags, which lets it log a grant made outside the screen,
 * for example in system settings. updateCallStatusViews redraws the counters from DaoHelper and
 * RejectConfigUtils after start, resume and each toggle.
 */
package com.cylerix.android.rejectcall.ui

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View

import com.android.skyunion.baseui.BaseActivity
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper
import com.cylerix.android.rejectcall.service.PhoneStateService
import com.cylerix.android.rejectcall.utils.RejectConfigUtils
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import kotlinx.android.synthetic.main.activity_reject_call_main.*

class RejectCallMainActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_reject_call_main
    }

    // These flags are true when the check at click time found the permission missing. The next
    // onResume reads them to log that the user later granted it.
    private var contactPermissionWasDenied = false
    private var callPermissionWasDenied = false

    // Placeholder in the unread-count text that the highlighted count replaces
    private var countPlaceholder = "%1\$s"

    fun setContactPermissionWasDenied(contactPermissionWasDenied: Boolean) {
        this.contactPermissionWasDenied = contactPermissionWasDenied
    }

    fun setCallPermissionWasDenied(callPermissionWasDenied: Boolean) {
        this.callPermissionWasDenied = callPermissionWasDenied
    }


    // The checkbox takes its state from the stored blocking config. The status views read that
    // same config, so they agree with the checkbox.
    override fun initView(savedInstanceState: Bundle?) {
        logEvent("Phoneintercept_entrance_Click")
        initTitleBar()
        headerView.setBackgroundColor(resources.getColor(R.color.c3))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.c3))
        titleBar.setSubPageTitle(R.string.Caller_HomePage_Title)

        cb_contact.isChecked = RejectConfigUtils.canRejectCall()
        updateCallStatusViews()
        // An Intent extra "type" of 1 opens the history list on top of this screen straight away.
        // If the extra is missing, it defaults to 0 and the user stays here.
        if (intent.getIntExtra("type", 0) == 1) {
            openActivity(RejectListActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // This refresh is needed because opening RejectListActivity marks every record read, so
        // the unread line must change when the user returns.
        updateCallStatusViews()

        // Runs after a possible return from the system settings page that the denial handlers
        // open.
        updatePermissionState()
    }

    override fun initListener() {
        vg_contact.setOnClickListener {


            logEvent("Phoneintercept_contect_click")


            // The checkbox works as a toggle. Turning blocking off needs no permission, so it
            // takes effect at once.
            if (cb_contact.isChecked) {

                cb_contact.isChecked = false
                RejectConfigUtils.disableReject()
                updateCallStatusViews()

            } else {
                // This check only records which permissions are missing and logs a request event
                // for each one. The request itself happens below.
                val checkResults = SoulPermission.getInstance()
                    .checkPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE)
                checkResults.forEach {
                    when (it.permissionName) {
                        android.Manifest.permission.READ_CONTACTS -> {
                            if (!it.isGranted) {

                                logEvent("Phoneintercept_contectauthority_request")

                            }
                            setContactPermissionWasDenied(!it.isGranted)
                        }
                        android.Manifest.permission.CALL_PHONE -> {
                            if (!it.isGranted) {

                                logEvent("Phoneintercept_phoneauthority_request")

                            }
                            setCallPermissionWasDenied(!it.isGranted)
                        }
                    }
                }
                // onAllPermissionOk fires only when both permissions are granted. If either one is
                // refused, onPermissionDenied runs instead.
                SoulPermission.getInstance().checkAndRequestPermissions(
                    Permissions.build(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE),
                    object : CheckRequestPermissionsListener {
                        override fun onAllPermissionOk(allPermissionOk: Array<out Permission>?) {
                            cb_contact.isChecked = true
                            RejectConfigUtils.enableReject()
                            updateCallStatusViews()
                            // Stopping the service before starting it forces a fresh start, even
                            // if the service was already running.
                            val intent = Intent(this@RejectCallMainActivity, PhoneStateService::class.java)
                            stopService(intent)
                            startService(intent)

                            logEvent("Phoneintercept_contect_click_enable")

                        }

                        override fun onPermissionDenied(permissions: Array<out Permission>) {
                            // Only the first denied entry is examined. If it may no longer show a
                            // rationale, the user is sent to the app's settings page.
                            if (!permissions[0].shouldRationale()) {
                                SoulPermission.getInstance().goPermissionSettings()
                            }

                            // Only the checkbox and the views are reset here. The stored blocking
                            // config is not changed on denial.
                            cb_contact.isChecked = false
                            updateCallStatusViews()

                        }
                    })
            }

        }

        vg_black.setOnClickListener {
            // The blacklist screen opens only once READ_CONTACTS is granted.
            SoulPermission.getInstance().checkAndRequestPermission(android.Manifest.permission.READ_CONTACTS, object : CheckRequestPermissionListener {
                override fun onPermissionOk(permission: Permission?) {
                    openActivity(BlackListActivity::class.java)


                }

                override fun onPermissionDenied(permission: Permission) {
                    if (!permission.shouldRationale()) {
                        SoulPermission.getInstance().goPermissionSettings()
                    }

                }
            })
        }
        vg_reject.setOnClickListener {
            openActivity(RejectListActivity::class.java)

        }

    }

    /**
     * 检查用户权限修改动态
     */
    private fun updatePermissionState() {
        val checkResults = SoulPermission.getInstance()
            .checkPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE)
        checkResults.forEach {
            when (it.permissionName) {
                android.Manifest.permission.READ_CONTACTS -> {
                    // The agree event is logged only when a denial was recorded earlier on this
                    // screen and the permission is now granted.
                    if (it.isGranted && contactPermissionWasDenied) {
                        logEvent("Phoneintercept_contectauthority_agree")
                    }
                    contactPermissionWasDenied = !it.isGranted
                }
                android.Manifest.permission.CALL_PHONE -> {
                    if (it.isGranted && callPermissionWasDenied) {
                        logEvent("Phoneintercept_phoneauthority_agree")
                    }
                    callPermissionWasDenied = !it.isGranted
                }
            }
        }
        // Both flags are cleared after the loop, whatever the loop set them to. So the agree event
        // fires at most once per click, and later resumes log nothing.
        contactPermissionWasDenied = false
        callPermissionWasDenied = false

    }

    // The unread line splits a string template on countPlaceholder and puts the count between the
    // two halves in red. For example, "You have %1$s new" with unread 3 becomes "You have " + red
    // " 3" + " new". The template must contain the placeholder, since both halves are read.
    private fun updateCallStatusViews() {
        val unread = daoHelper.countUnreadRejectRecords()
        if (unread > 0) {
            val content = getString(R.string.Caller_Blacklist_txt_total2)
            val contents = content.split(countPlaceholder).toTypedArray()
            txv_not_read.text = Html.fromHtml("${contents[0]}<font color=\"#ff5959\"> $unread</font>${contents[1]}")
        } else {
            txv_not_read.text = getText(R.string.Caller_BlackHistory_txt_content)
        }
        // The total count is shown only when it is above 0 and blocking is on. When blocking is
        // off, showIdleStatus hides the count even if a total exists.
        if (RejectConfigUtils.getAllRejectCount() > 0) {
            txv_all_count.visibility = View.VISIBLE
            img_icon.visibility = View.GONE
            txv_all_count.text = RejectConfigUtils.getAllRejectCount().toString()
            txv_reject_note.text = getString(R.string.Caller_Blacklist_txt_total)

            if (!RejectConfigUtils.canRejectCall()) {
                showIdleStatus()
            }
        } else {
            showIdleStatus()
        }
    }

    // Shows the icon instead of the count. The note says blocking is active or invites the user to
    // turn it on, depending on the stored config.
    private fun showIdleStatus() {
        txv_all_count.visibility = View.GONE
        img_icon.visibility = View.VISIBLE
        if (RejectConfigUtils.canRejectCall()) {
            txv_reject_note.text = getString(R.string.Caller_status_txt_Blocking)
        } else {
            txv_reject_note.text = getString(R.string.Caller_status_txt_openNow)
        }
    }


    override fun initObserver() {
    }

    override fun initData() {
    }

    // The helper is created on first use, which is the updateCallStatusViews call in initView.
    val daoHelper by lazy { DaoHelper() }
}
