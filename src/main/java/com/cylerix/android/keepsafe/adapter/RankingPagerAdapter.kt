/*
 * Pages a ViewPager2 through fragments handed in by setFragments, returning the fragment stored at
 * each page index.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class RankingPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private val fragments = mutableListOf<Fragment>()

    /**
     * This adds to any fragments already present without notifying the adapter, so a second call
     * duplicates pages instead of replacing them.
     */
    fun setFragments(fragments: ArrayList<Fragment>) {
        this.fragments.addAll(fragments)
    }

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
