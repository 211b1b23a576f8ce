/*
 * Builds a ViewPager2 page list of one or two permission fragments once, at construction. The
 * pages stay fixed afterwards, so the page count and each page's fragment never change for this
 * adapter.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsAppFragment
import com.cylerix.android.keepsafe.ui.permission.SelfStartingAppFragment
import com.cylerix.android.keepsafe.util.CleanPermissionHelper

class DangerousPermissionsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    private val fragments = mutableListOf<Fragment>()

    /**
     * Order matters, because positions map to indices: page 0 is always the dangerous-permissions
     * list. Page 1 exists only when CleanPermissionHelper.supportsAutoStart() returns true at
     * construction, giving a count of 1 or 2.
     */
    init {
        fragments.add(DangerousPermissionsAppFragment())
        if (CleanPermissionHelper.supportsAutoStart()) {
            fragments.add(SelfStartingAppFragment())
        }
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
