/*
 * Holds the bonus header row inflated from fragment_bonus_header and exposes its balance texts and
 * action views as public fields; it has no bind method, so the code using it fills and wires these
 * views itself.
 */
package com.android.skyunion.bonus.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R

class HeaderVH(parent: ViewGroup) : RecyclerView.ViewHolder(
LayoutInflater.from(parent.context).inflate(R.layout.fragment_bonus_header, parent, false)
) {

    val bulb: View = itemView.findViewById(R.id.ivBulb)
    val balance: TextView = itemView.findViewById(R.id.tvBalance)
    val balanceToDollar: TextView = itemView.findViewById(R.id.tvBalance2Dollar)
    val viewRecords: View = itemView.findViewById(R.id.llViewRecords)
    val exchange: View = itemView.findViewById(R.id.llExchange)

}
