/*
 * Inflates a title row layout into this FrameLayout and shows the given string in its tvTitle text
 * view.
 */
package com.cylerix.android.keepsafe.widget

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.RxBaseActivity

class PermissionTitleView(activity: RxBaseActivity, title: String) : FrameLayout(activity) {
    private var title = ""

    init {
        // The field is stored before setupView runs, because setupView reads it.
        this.title = title
        setupView()
    }

    private fun setupView() {
        View.inflate(context, R.layout.view_permission_controll_item_title, this)

        val tvTitle: TextView = findViewById(com.cylerix.android.keepsafe.R.id.tvTitle)
        tvTitle.text = title
    }


}
