/*
 * Asks the user to confirm a restart after a language change. Cancel and a tap on vgWrapper both
 * run cancelFunc. Confirm logs an event, flushes statistics, stores the chosen language, reports
 * it as a property, finishes all activities and relaunches the app in a new process.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsafe.util.refreshVipStatus
import com.syvitia.libs.statistics.IGGAgent
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.L
import kotlinx.android.synthetic.main.dialog_restart.*

class RestartDialog : BaseDialog() {
    // This is the value handed to LocalManageUtil.setLanguage on confirm; it stays 0 unless the
    // caller sets it.
    var language = 0
    // This must be assigned before the cancel button or the wrapper is tapped, or reading this
    // lateinit property throws.
    lateinit var cancelFunc: () -> Unit

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_restart
    }

    override fun initViews() {}

    override fun initData() {

        btnRestartCancel.setOnClickListener {
            cancelFunc.invoke()
        }
        btnRestartConfirm.setOnClickListener {

            recordUpEvent("Sidebar_Language_DialogButtonRestart_Click")
            val iggAgent = IGGAgent.getInstance()
            // The events are flushed here, before restartProcess kills the process.
            iggAgent.flushEvents()
            LocalManageUtil.setLanguage(context,language)
            // This runs after setLanguage, so the code it reads back is the newly stored one.
            reportLanguageSetting()
            BaseApp.getInstance().finishAllActivities()
            restartProcess()
            refreshVipStatus()
        }
        vgWrapper.setOnClickListener {
            cancelFunc.invoke()
        }
    }

    private fun reportLanguageSetting() {
        val baseApp = BaseApp.getInstance()
        val updateLanguage = LocalManageUtil.getLanguageCode(baseApp.getContext())
        L.log("RestartAppCommand updateLanguage = $updateLanguage")
        UpEventUtil.logProperty("setting_lang", updateLanguage)
    }

    // relaunches the app's launcher activity and kills the current process
    private fun  restartProcess(){
        val intent = context!!.packageManager.getLaunchIntentForPackage(context!!.packageName)
        // FLAG_ACTIVITY_CLEAR_TOP is added to the launch intent, and the !! throws if the package
        // has no launch intent.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun bindViews(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
