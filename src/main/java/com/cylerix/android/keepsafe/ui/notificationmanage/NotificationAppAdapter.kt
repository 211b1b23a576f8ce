/*
 * Feeds a RecyclerView with two sections of apps, each led by a header row: the "off" list under
 * APP_LABEL_1 and the "on" list under APP_LABEL_2. Callers hand in the lists with updateAppLists
 * and move apps between them with toggleApp. Each change rebuilds the flat item list, and convert
 * binds type 0 items as app rows and every other item as a label row. The adapter keeps the
 * caller's list objects, so toggles change those lists directly.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R

class NotificationAppAdapter :
    BaseMultiItemQuickAdapter<AppInfo, BaseViewHolder>(null) {

    private var onApps: MutableList<AppInfo> = ArrayList()
    private var offApps: MutableList<AppInfo> = ArrayList()
    private var darkBackground: Boolean = false

    /**
     * Type 0 is an app row, and types 1 and 2 share the label layout.
     */
    init {
        addItemType(0, R.layout.item_note_list)
        addItemType(1, R.layout.item_note_list_label)
        addItemType(2, R.layout.item_note_list_label)
    }

    override fun convert(helper: BaseViewHolder?, item: AppInfo?) {
        bindItem(helper, item)
    }

    fun setDarkBackground(dark: Boolean) {
        darkBackground = dark
        notifyDataSetChanged()
    }

    fun getOnAppCount(): Int {
        return onApps.size
    }

    /**
     * The labels are written onto shared AppInfo constants, so anything else using those constants
     * sees the latest strings.
     */
    fun updateAppLists(ctx: Context, off: MutableList<AppInfo>, on: MutableList<AppInfo>) {
        offApps = off
        onApps = on
        AppInfo.APP_LABEL_1.label = ctx.getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_Unopened)
        AppInfo.APP_LABEL_2.label = ctx.getString(com.android.skyunion.bonus.R.string.homepage_txt_blocknotifications4)
        rebuildItems()
    }

    /**
     * An empty section gets no header. For example, off=[] and on=[A,B] produce [LABEL_2, A, B].
     */
    private fun rebuildItems() {
        val items = ArrayList<AppInfo>()
        if (offApps.size > 0) {
            items.add(AppInfo.APP_LABEL_1)
            items.addAll(offApps)
        }
        if (onApps.size > 0) {
            items.add(AppInfo.APP_LABEL_2)
            items.addAll(onApps)
        }
        setNewData(items)
    }

    /**
     * A true enableNotify moves the app from the on list to the head of the off list. For example,
     * on=[A,B] and off=[C] with toggleApp(A,true) give off=[A,C] and on=[B]. An app that is not in
     * the source list is still added to the target list.
     */
    fun toggleApp(appInfo: AppInfo, enableNotify: Boolean) {
        if (enableNotify) {
            onApps.remove(appInfo)
            offApps.add(0, appInfo)
        } else {
            offApps.remove(appInfo)
            onApps.add(0, appInfo)
        }
        rebuildItems()
    }

    /**
     * The icon is cleared when none is found, so a recycled row does not keep another app's icon.
     */
    private fun bindAppItem(helper: BaseViewHolder?, item: AppInfo) {
        val bgDark = helper?.getView<View>(com.cylerix.android.keepsafe.R.id.bg_note_dark)
        bgDark?.visibility = if (darkBackground) View.VISIBLE else View.GONE
        helper?.setText(com.cylerix.android.keepsafe.R.id.app_name, item.appName)
        helper?.setChecked(R.id.cb_app, item.isNotified)
        val appIcon = helper?.getView<ImageView>(com.cylerix.android.keepsafe.R.id.app_icon)
        val icon = AppInstallReceiver.getAppIcon(item.packageName)
        if (icon != null) {
            appIcon?.setImageDrawable(icon)
        } else {
            appIcon?.setImageDrawable(null)
        }
    }

    /**
     * A null item goes to the label branch and sets the label text from a null value.
     */
    protected fun bindItem(helper: BaseViewHolder?, item: AppInfo?) {
        if (item != null && item.itemType == 0) {
            bindAppItem(helper, item)
        } else {
            helper?.setText(com.cylerix.android.keepsafe.R.id.tv_label, item?.label)
        }
    }
}
