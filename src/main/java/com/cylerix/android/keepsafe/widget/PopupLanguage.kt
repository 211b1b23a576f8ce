/*
 * Shows a full-screen, focusable popup that names the current app language and lists every other
 * entry of Constants.LANGUAGE.languageMap for the user to pick. The init block builds that list,
 * inflates the layout and wires a RecyclerView adapter. A touch listener on the root closes the
 * popup when a tap ends outside the inner pop_layout. Tapping a row checks it, redraws the check
 * marks and passes the row view and language id to listener, which the caller must assign before
 * any row is clicked. resetSelection clears the check again.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.bean.LanguageModel
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ikeepapps.android.novasecurity.R

class PopupLanguage(mContext: Context) : PopupWindow() {

    private val languages = ArrayList<LanguageModel>()
    /**
     * Adapter position of the checked row; -1 means no row is checked.
     */
    private var selectedPosition = -1
    private val view: View
    private val currentLanguageView: TextView
    private val adapter: LanguageListAdapter

    init {
        //获取当前语言
        val languageModel = LocalManageUtil.getLanguageModel()
        //获取可切换语言
        for (item in Constants.LANGUAGE.languageMap) {
            // The current language is matched by id and left out, so the list only holds languages
            // the user can switch to, in languageMap iteration order.
            if (languageModel.getId() != item.key) {
                languages.add(item.value)
            }
        }

        view = LayoutInflater.from(mContext).inflate(R.layout.popup_language_list, null)
        currentLanguageView = view.findViewById(R.id.tvCurrentLanguage)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(mContext)

        currentLanguageView.text = languageModel.getLanguageName()

        recyclerView.layoutManager = linearLayoutManager
        adapter = LanguageListAdapter(languages)
        recyclerView.adapter = adapter


        setOutsideTouchable(true)
        setBackgroundDrawable(ColorDrawable(0))
        // The pop_layout bounds are read on every touch, so they follow the current layout. Only
        // an ACTION_UP outside them dismisses. Returning true consumes every touch on the root, so
        // nothing falls through.
        view.setOnTouchListener { _, event ->
            // 判断是否点击区域超过弹窗的区域
            val top = view.findViewById<View>(R.id.pop_layout).top
            val bottom = view.findViewById<View>(R.id.pop_layout).bottom
            val right = view.findViewById<View>(R.id.pop_layout).right
            val left = view.findViewById<View>(R.id.pop_layout).left
            val y = event.y.toInt()
            val x = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom || x < left || x > right) {
                    // 点击了弹窗外的区域，直接关闭本PopupWindow
                    dismiss()
                }
            }
            true
        }
        this.contentView = view
        // With both dimensions MATCH_PARENT the root covers the screen, so taps around the panel
        // reach the root's own touch listener.
        this.height = ViewGroup.LayoutParams.MATCH_PARENT

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.setOnDismissListener { dismiss() }

        // 设置弹窗的进入和结束动画(自定义的)
        animationStyle = R.style.PopupAnimation_up
        this.setBackgroundDrawable(ColorDrawable(0))
        this.isOutsideTouchable = true
        this.isFocusable = true

    }

    /**
     * Unchecks all rows; the full refresh rebinds every row, so no stale check mark stays visible.
     */
    fun resetSelection() {
        selectedPosition = -1
        adapter.notifyDataSetChanged()
    }

    /**
     * Receives the clicked row view and the chosen language id; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listener: (View, Int) -> Unit

    private inner class LanguageListAdapter(data: List<LanguageModel>) : BaseQuickAdapter<LanguageModel, BaseViewHolder>(R.layout.item_language_list, data) {
        override fun convert(helper: BaseViewHolder?, item: LanguageModel?) {
            bindItem(helper!!, item)
        }

        private fun bindItem(helper: BaseViewHolder, item: LanguageModel?) {
            // The position is captured at bind time for the click handler; notifyDataSetChanged
            // then rebinds every row, so only the row at selectedPosition shows its mark.
            val position = helper.adapterPosition
            helper.setText(R.id.tv_language, item?.getLanguageName())
            val state = helper.getView<ImageView>(R.id.selecte_state)
            state.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            helper.itemView.setOnClickListener {
                selectedPosition = position
                this@PopupLanguage.adapter.notifyDataSetChanged()
                listener(helper.itemView, item!!.getId())
            }
        }
    }
}
