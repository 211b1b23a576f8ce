/*
 * Binds a list that mixes app rows (item type 0) with label rows (types 1 to 5), where each app
 * row shows an icon, a name and a notification checkbox. Label rows of types 3 to 5 are collapsed
 * to zero height but still bound, and each one derives its checked state from the app rows that
 * follow it up to the next non-app item. A type 2 label combines the states stored at the label
 * positions, so its checkbox is checked only when every present group is. refreshItemsAfter
 * rebinds the row after the nearest label and, after a short delay, the row after pendingPosition.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp

class InformationProtectionAppAdapter: BaseMultiItemQuickAdapter<AppInfo, BaseViewHolder> (null) {

    /**
     * refreshItemsAfter rebinds row pendingPosition + 1 after a delay, which is row 0 at the
     * default of -1.
     */
    var pendingPosition = -1

    /**
     * These are positions of label items in the adapter data, with -1 meaning that label is
     * absent, and the type 2 label reads isNotified from whichever ones are set.
     */
    var labelOnePosition = -1
    var labelTwoPosition = -1
        private set
    var labelThreePosition = -1
        private set

    init {
        // 0: app item, 1-5: label items
        addItemType(0, R.layout.item_note_list2)
        // Types 1 and 2 share one label layout and types 3 to 5 share another, so convertItem
        // tells them apart by itemType, not by layout.
        addItemType(1, R.layout.item_note_list_label)
        addItemType(2, R.layout.item_note_list_label)
        addItemType(3, R.layout.item_note_list_label_two)
        addItemType(4, R.layout.item_note_list_label_two)
        addItemType(5, R.layout.item_note_list_label_two)
    }

    override fun convert(holder: BaseViewHolder?, item: AppInfo?) {
        convertItem(holder, item)
    }

    /**
     * Changing this redraws every row, because each app row shows or hides its dark overlay from
     * this flag.
     */
    var selectAll = false; set(value) {
        field = value
        notifyDataSetChanged()
    }

    private fun refreshAppItem(holder: BaseViewHolder?, item: AppInfo?) {
        holder?.getView<View>(com.cylerix.android.keepsafe.R.id.bg_note_dark)?.visibility = if (selectAll) View.VISIBLE else View.GONE
        holder?.setText(com.cylerix.android.keepsafe.R.id.app_name, item?.appName)
        holder?.setChecked(R.id.cb_app, item?.isNotified ?: false)
        val appIcon = holder?.getView<ImageView>(com.cylerix.android.keepsafe.R.id.app_icon)
        val icon = AppInstallReceiver.getAppIcon(item?.packageName)
        // Clearing the drawable when no icon is found stops a recycled row from keeping the
        // previous app's icon.
        if (null != icon) {
            appIcon?.setImageDrawable(icon)
        } else {
            appIcon?.setImageDrawable(null)
        }

        // equals on a nullable String is Kotlin's null-safe form, so a null item or package falls
        // through to the else branch.
        if (item?.packageName.equals("com.whatsapp")){
            holder?.setGone(com.cylerix.android.keepsafe.R.id.ivHint, true)
            holder?.setGone(com.cylerix.android.keepsafe.R.id.tvAppHint, true)
            holder?.setText(com.cylerix.android.keepsafe.R.id.tvAppHint, com.android.skyunion.bonus.R.string.InformationProtection_About2)
            holder?.getView<View>(com.cylerix.android.keepsafe.R.id.ivHint)?.setOnClickListener {
                // A new dialog is built on each tap, and its callbacks are empty, so neither
                // button triggers any further action.
                val commonDialog = CommonDialog()
                commonDialog.setContentResId(com.android.skyunion.bonus.R.string.InformationProtection_TipsContent3)
                commonDialog.setConfirmResId(com.skyunion.android.base.R.string.dialog_btn_confirm)
                commonDialog.show(mContext)
                commonDialog.setCallBack(object : CommonDialog.OnBtnCallBack {
                    override fun onCancel(any: Int?) {
                    }

                    override fun onConfirm(any: Int?) {
                    }
                })
            }
        }else if(item?.packageName.equals("com.facebook.orca")){
            holder?.setGone(com.cylerix.android.keepsafe.R.id.ivHint, true)
            holder?.setGone(com.cylerix.android.keepsafe.R.id.tvAppHint, true)
            holder?.setText(com.cylerix.android.keepsafe.R.id.tvAppHint, com.android.skyunion.bonus.R.string.InformationProtection_About1)
            holder?.getView<View>(com.cylerix.android.keepsafe.R.id.ivHint)?.setOnClickListener {
                val commonDialog = CommonDialog()
                commonDialog.setContentResId(com.android.skyunion.bonus.R.string.InformationProtection_TipsContent2)
                commonDialog.setConfirmResId(com.skyunion.android.base.R.string.dialog_btn_confirm)
                mContext?.let { commonDialog.bindLifecycle(it) }
                commonDialog.show(mContext)
                commonDialog.setCallBack(object : CommonDialog.OnBtnCallBack {
                    override fun onCancel(any: Int?) {
                    }

                    override fun onConfirm(any: Int?) {
                    }
                })
            }
        }else{
            // Other packages pass false for both hint views, which matters because holders are
            // reused for different apps.
            holder?.setGone(com.cylerix.android.keepsafe.R.id.ivHint, false)
            holder?.setGone(com.cylerix.android.keepsafe.R.id.tvAppHint, false)
        }
    }

    protected fun convertItem(holder: BaseViewHolder?, item: AppInfo?) {
        if (item != null && item.itemType == 0) {
            refreshAppItem(holder, item)
            return
        }

        // Every non-app row gets its label text, including the zero-height group labels.
        holder?.setText(com.cylerix.android.keepsafe.R.id.tv_label, item?.label)
        if (item != null && item.itemType == 1) {
            holder?.getView<View>(R.id.cb_app)?.visibility = View.GONE
        } else if (item != null && item.itemType == 2) {
            holder?.getView<View>(R.id.cb_app)?.visibility = View.VISIBLE

            // checked only when every existing label group is checked
            if (-1 != labelOnePosition || -1 != labelTwoPosition || -1 != labelThreePosition) {
                // The seven branches cover each non-empty combination of present positions. For
                // example, labelOne 2, labelTwo -1 and labelThree 7 takes the branch that ANDs
                // items 2 and 7. A missing item counts as not notified, and with no position set,
                // isNotified keeps its earlier value.
                if (-1 != labelOnePosition && -1 != labelTwoPosition && -1 != labelThreePosition) {
                    item.setNotified(getItem(labelOnePosition)?.isNotified?:false && getItem(labelTwoPosition)?.isNotified?:false && getItem(labelThreePosition)?.isNotified?:false)
                } else if (-1 != labelOnePosition && -1 != labelTwoPosition && -1 == labelThreePosition) {
                    item.setNotified(getItem(labelOnePosition)?.isNotified?:false && getItem(labelTwoPosition)?.isNotified?:false)
                } else if (-1 == labelOnePosition && -1 != labelTwoPosition && -1 != labelThreePosition) {
                    item.setNotified(getItem(labelTwoPosition)?.isNotified?:false && getItem(labelThreePosition)?.isNotified?:false)
                } else if (-1 != labelOnePosition && -1 == labelTwoPosition && -1 != labelThreePosition) {
                    item.setNotified(getItem(labelOnePosition)?.isNotified?:false && getItem(labelThreePosition)?.isNotified?:false)
                } else if (-1 != labelOnePosition && -1 == labelTwoPosition && -1 == labelThreePosition) {
                    item.setNotified(getItem(labelOnePosition)?.isNotified ?: false)
                } else if (-1 == labelOnePosition && -1 != labelTwoPosition && -1 == labelThreePosition) {
                    item.setNotified(getItem(labelTwoPosition)?.isNotified ?: false)
                } else if (-1 == labelOnePosition && -1 == labelTwoPosition && -1 != labelThreePosition) {
                    item.setNotified(getItem(labelThreePosition)?.isNotified ?: false)
                }
            }
            holder?.setChecked(R.id.cb_app, item.isNotified)
        } else if (item != null && (item.itemType == 3 || item.itemType == 4 || item.itemType == 5)) {
            // Zero height keeps the group label out of sight while binding still recomputes its
            // isNotified, which the type 2 label reads through the label positions when it is
            // bound.
            val params = holder?.itemView?.layoutParams
            params?.height = 0
            holder?.itemView?.layoutParams = params
            item.setNotified(areGroupItemsNotified(item.itemType))
            holder?.setChecked(R.id.cb_app, item.isNotified)
        }
    }

    /**
     * The scan starts at the first item with this itemType: each following app row must be
     * notified, and the scan ends at the first non-app or null item. For [label 3, app on, app on,
     * label 4] and type 3 the result is true, while one app off gives false. A label with no app
     * rows after it, or a type absent from the list, also gives false.
     */
    private fun areGroupItemsNotified(itemType: Int): Boolean {
        if (data != null) {
            var startCount = false
            var allNotified = false
            for (i in data) {
                if (!startCount && null != i && itemType == i?.itemType) {
                    startCount = true
                } else if (!startCount) {
                    continue
                } else if (null != i && i?.itemType == 0) {
                    if (i.isNotified) {
                        allNotified = true
                        continue
                    } else {
                        return false
                    }
                } else {
                    return allNotified
                }
            }
            return allNotified
        }
        return false
    }

    /**
     * Checks labelThree, then labelTwo, then labelOne, and rebinds the row right after the first
     * one that exists and lies before position. With labelTwo 5, labelThree -1 and position 8 it
     * rebinds row 6. The row after pendingPosition is posted through BaseApp with a 20 ms delay,
     * whatever position is.
     */
    fun refreshItemsAfter(position: Int) {
        if (-1 != labelThreePosition && position > labelThreePosition) {
            notifyItemChanged(labelThreePosition + 1)
        } else if (-1 != labelTwoPosition && position > labelTwoPosition) {
            notifyItemChanged(labelTwoPosition + 1)
        } else if (-1 != labelOnePosition && position > labelOnePosition) {
            notifyItemChanged(labelOnePosition + 1)
        }
        BaseApp.postDelayed(Runnable { notifyItemChanged(pendingPosition + 1) }, 20)
    }

}
