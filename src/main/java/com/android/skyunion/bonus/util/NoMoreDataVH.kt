/*
 * View holder for the no-more-data list row; it inflates the layout without attaching it and
 * leaves attachment to RecyclerView.
 */
package com.android.skyunion.bonus.util

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.skyunion.bonus.R

class NoMoreDataVH(parent:ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_bonus_no_more_data, parent, false)
    ){


}
