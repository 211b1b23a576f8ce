/*
 * Pages a ViewPager2 through a caller-supplied fragment list, where page n is simply the fragment
 * at index n.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class AutoJunkFilePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private var fragments: ArrayList<Fragment> = ArrayList()

    /**
     * This appends rather than replaces, and it does not notify the adapter, so call it once
     * before the pager is attached.
     */
    fun setFragments(fragments: ArrayList<Fragment>) {
        this.fragments.addAll(fragments)
    }

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
