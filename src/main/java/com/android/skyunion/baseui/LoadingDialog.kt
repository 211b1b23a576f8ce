/*
 * Dialog that supplies the loading layout to BaseDialog, binds its progress bar and text view,
 * leaves key events unconsumed and empties its view cache when the view is destroyed.
 */
package com.android.skyunion.baseui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import java.util.HashMap

class LoadingDialog : BaseDialog() {

    private var cachedViews: HashMap<Int, View?>? = null

    private lateinit var progressBar : ProgressBar
    private lateinit var textView : TextView

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView(view: View) {
        progressBar = view.findViewById(R.id.pb_loading)
        textView = view.findViewById(R.id.tv_text)
    }

    override fun initData() {

    }

    /**
     * Returning false reports the key as not consumed, so key handling stays with the dialog's
     * default behaviour.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initListener() {

    }

    override fun onDismiss() {
        super.onDismiss()
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * The cache is emptied after the parent tears the view down, so views from a destroyed
     * hierarchy are not kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
