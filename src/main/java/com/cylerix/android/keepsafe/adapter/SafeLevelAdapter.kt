/*
 * Lists protection levels, each given a title, description and header image by its type. The
 * level's isChecked flag decides whether the row shows img_level or the btn_level button. A button
 * tap posts the row's SafeLevelData over RxBus, leaving the response to subscribers.
 */
package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsafe.data.SafeLevelData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.RxBus

class SafeLevelAdapter : BaseQuickAdapter<SafeLevelData, BaseViewHolder>(R.layout.item_safe_level) {
    init {
        // The posted event is the data object of the tapped row, read by position at click time.
        setOnItemChildClickListener { adapter, view, position ->
            RxBus.getInstance().post(getData()[position])
        }
    }

    override fun convert(helper: BaseViewHolder?, data: SafeLevelData?) {
        bindLevel(helper, data)
    }

    protected fun bindLevel(helper: BaseViewHolder?, data: SafeLevelData?) {
        if (helper == null || data == null) {
            return
        }
        // These defaults apply to any type other than 1, 2 or 3. For example, a type of 0 shows
        // the block-notifications strings with security_level_icon_01.
        var title: Int = com.android.skyunion.bonus.R.string.homepage_txt_blocknotifications
        var text: Int = com.android.skyunion.bonus.R.string.homepage_txt_blocknotifications3
        var image: Int = R.drawable.security_level_icon_01

        when (data.type) {
            1 -> {
                title = com.android.skyunion.bonus.R.string.applock_txt_title
                text = com.android.skyunion.bonus.R.string.applock_txt_protect2
                image = R.drawable.home_icon_20
            }
            2 -> {
                title = com.android.skyunion.bonus.R.string.safelevel_txt_realtime
                text = com.android.skyunion.bonus.R.string.safelevel_txt_realtimedes
                image = R.drawable.security_level_icon_02
            }
            3 -> {
                title = com.android.skyunion.bonus.R.string.safety_title_filesautoscan
                text = com.android.skyunion.bonus.R.string.safety_txt_filesautoscan_des
                image = R.drawable.security_level_icon_03
            }
        }
        helper.setText(com.skyunion.android.base.R.id.tv_title, title)
        helper.setText(R.id.tv_content, text)
        helper.setImageResource(com.cylerix.android.keepsafe.R.id.header, image)
        // In setGone the boolean is the visible flag. Checked rows show img_level and hide
        // btn_level, while unchecked rows show the button instead.
        if (data.isChecked){
            helper.setGone(R.id.img_level, true)
            helper.setGone(com.cylerix.android.keepsafe.R.id.btn_level, false)
        } else {
            helper.setGone(R.id.img_level, false)
            helper.setGone(com.cylerix.android.keepsafe.R.id.btn_level, true)
        }

        // The button is registered on every bind, but a GONE button cannot be tapped, so only
        // unchecked levels post events.
        helper.addOnClickListener(com.cylerix.android.keepsafe.R.id.btn_level)
    }
}
