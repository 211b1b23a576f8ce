/*
 * Runs the settings screen: four checkboxes mirror stored "no longer remind" flags, two rows open
 * the temperature and about screens, and a popup picks the language. Each checkbox is loaded
 * inverted in initView and written back inverted in its listener, so a ticked box means the stored
 * flag is false. Unticking the scan or download box opens a non-cancelable CommonDialog held in
 * settingDialog. Its buttons either store the off state or tick the box again, and ticking it
 * again runs the same listener's on branch. Language picks go through one reused RestartDialog.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.cylerix.android.keepsafe.service.FileObsService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.ui.dialog.RestartDialog
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.TemperatureUtils
import com.cylerix.android.keepsafe.widget.PopupLanguage
import com.skyunion.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.activity_setting120.*

class Setting120Activity : BaseActivity() {
    // Holds the confirmation dialog for the box that was last unticked; a new CommonDialog
    // replaces it each time.
    private var settingDialog: CommonDialog? = null
    // Created on the first language pick and reused for every later pick.
    private var restartDialog: RestartDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()
        titleBar.setSubPageTitle(com.skyunion.android.base.R.string.dialog_request_fail_yes)
        // The stored flag and the box are inverse: an absent key reads as false, so every box
        // starts ticked until a flag is stored as true.
        cb_apk.isChecked = !SPHelper.getInstance().getBoolean("app_install_no_longer_remind", false)
        cb_file.isChecked = !SPHelper.getInstance().getBoolean("app_uninstall_no_longer_remind", false)
        cb_scan.isChecked = !SPHelper.getInstance().getBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)
        cb_download.isChecked = !SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_setting120
    }

    override fun initData() {
    }

    override fun initListener() {
        ll_temperature.setOnClickListener {
            startActivity(Intent(this, TemperatureActivity::class.java))
        }

        layout_about.setOnClickListener {
            recordUpEvent("More_About_Click")
            startActivity(Intent(this, AboutActivity::class.java))
        }

        // CompoundButton calls this listener only when the state actually changes, so assigning
        // the same value back here does not call it again.
        cb_apk.setOnCheckedChangeListener { _, isChecked ->
            cb_apk.isChecked = isChecked
            SPHelper.getInstance().putBoolean("app_install_no_longer_remind", !isChecked)
            if (isChecked) {
                recordUpEvent("More_Setting_AutoDeleteAPK_On")
            } else {
                recordUpEvent("More_Setting_AutoDeleteAPK_Off")
            }
        }

        cb_file.setOnCheckedChangeListener { _, b ->
            cb_file.isChecked = b
            SPHelper.getInstance().putBoolean("app_uninstall_no_longer_remind", !b)

            if (b) {
                recordUpEvent("More_Setting_UninstallRemind_On")
            } else {
                recordUpEvent("More_Setting_UninstallRemind_Off")
            }
        }

        cb_scan.setOnCheckedChangeListener { _, b ->
            if (!b) {
                // Turning the scan off needs a confirmation first
                settingDialog = CommonDialog()
                // currentSettingDialog() returns settingDialog, which was assigned just above, so the !!
                // cannot fail here.
                currentSettingDialog()!!.setContentResId(com.android.skyunion.bonus.R.string.safety_txt_donotremind_confirm)
                currentSettingDialog()!!.setDialogCancelable(false)

                if (!isFinishing) {
                    currentSettingDialog()!!.show(supportFragmentManager)
                }
                // The dialog is read through currentSettingDialog() when a button is pressed, not
                // captured now, so dismiss acts on whatever the field holds at that moment. The
                // callback is set even when the dialog was not shown because the activity is
                // finishing.
                currentSettingDialog()!!.setCallBack(object : CommonDialog.OnBtnCallBack {
                    override fun onCancel(id: Int?) {
                        // Ticking the box again fires this listener with b true, so the else
                        // branch below also runs: it stores false again and records the on event.
                        SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)
                        cb_scan.isChecked = true
                        currentSettingDialog()!!.dismiss()
                    }

                    override fun onConfirm(id: Int?) {
                        // The off state is stored only here, so until the user confirms, the
                        // stored value still has scanning on.
                        SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true)
                        cb_scan.isChecked = false
                        currentSettingDialog()!!.dismiss()
                        recordUpEvent("More_Setting_AutoAPKScan_Off")
                    }
                })
            } else {
                cb_scan.isChecked = b
                SPHelper.getInstance().putBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", !b)
                recordUpEvent("More_Setting_AutoAPKScan_On")
            }
        }

        cb_download.setOnCheckedChangeListener { _, b ->
            cb_download.isChecked = b
            // Unlike cb_scan, the flag is written before any dialog, so unticking already stores
            // true while the confirmation is open. Cancel undoes this by ticking the box again,
            // which reruns this listener's true branch and stores false.
            SPHelper.getInstance().putBoolean(
                "FILE_DOWNLOAD_NO_LONGER_REMAIN",
                !b
            )

            if (b) {
                FileObsService.start()
                recordUpEvent(
                    "More_Setting_AutoDownloadScan_On"
                )
            } else {
                // Turning the download scan off needs a confirmation first
                settingDialog = CommonDialog()
                currentSettingDialog()!!.setContentResId(com.android.skyunion.bonus.R.string.safety_txt_donotremind_confirm)
                currentSettingDialog()!!.setDialogCancelable(false)
                if (!isFinishing) {
                    currentSettingDialog()!!.show(supportFragmentManager)
                }
                currentSettingDialog()!!.setCallBack(object : CommonDialog.OnBtnCallBack {
                    override fun onCancel(id: Int?) {
                        FileObsService.start()
                        cb_download.isChecked = true
                        currentSettingDialog()!!.dismiss()
                    }

                    override fun onConfirm(id: Int?) {
                        FileObsService.stop()
                        // Besides stopping the service, this cancels the notification with id 106.
                        RemoteViewManager.cancelNotification(106)
                        recordUpEvent("More_Setting_AutoDownloadScan_Off")
                        cb_download.isChecked = false
                        currentSettingDialog()!!.dismiss()
                    }

                })
            }
        }

        layout_language.setOnClickListener {
            recordUpEvent("More_SettingLanguage_Click")
            // 国际化
            showLanguagePopup()
        }
    }

    // Swaps the dialog that currentSettingDialog() returns and that the checkbox callbacks dismiss.
    fun setCommonDialog(dialog: CommonDialog?) {
        settingDialog = dialog
    }

    fun currentSettingDialog(): CommonDialog? {
        return settingDialog
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a unit changed in TemperatureActivity shows on return.
        tv_temperature_name.text = TemperatureUtils.getUnitSymbol()
    }

    override fun initViews() {
        val languageModel = LocalManageUtil.getLanguageModel()
        tvCurrentLanguage.text = languageModel.getLanguageName()
    }

    private fun showLanguagePopup() {
        val pop = PopupLanguage(this)
        // cancelFunc is reassigned on each pick, so cancelling dismisses the dialog and resets
        // this popup's selection. The picked position is passed to the dialog as its language.
        pop.listener = { _, position ->
            if (null == restartDialog) {
                restartDialog = RestartDialog()
            }
            restartDialog?.cancelFunc = {
                restartDialog?.dismiss()
                pop.resetSelection()
            }
            restartDialog?.language = position!!
            if (!isFinishing) {
                restartDialog?.show(
                    supportFragmentManager,
                    RestartDialog::class.java.name
                )
            }
        }

        if (!isFinishing) {
            // The popup is shown centred over layout_more_main; like the dialogs, it is skipped
            // while the activity is finishing.
            pop.showAtLocation(layout_more_main, Gravity.CENTER, 0, 0)
        }
    }
}
