/*
 * Adds a fixed gap of 10dp to the left and right and 5dp above and below around items whose root
 * view is a CardView. Other views keep only the offsets set by the base class.
 */
package com.android.skyunion.bonus.ui

import android.graphics.Rect
import android.view.View

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.syvitia.common.DisplayUtil

class BonusDecoration : RecyclerView.ItemDecoration() {
  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    super.getItemOffsets(outRect, view, parent, state)
    // add margins around card views
    if (view is CardView) {
      outRect.right = DisplayUtil.dp2px(10F)
      outRect.left = outRect.right
      outRect.top = DisplayUtil.dp2px(5F)
      outRect.bottom = outRect.top
    }
  }
}
