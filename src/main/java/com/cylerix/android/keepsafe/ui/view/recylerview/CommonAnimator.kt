/*
 * Turns off change animations on a DefaultItemAnimator, so only add, remove and move animate.
 */
package com.cylerix.android.keepsafe.ui.view.recylerview

import androidx.recyclerview.widget.DefaultItemAnimator

class CommonAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
