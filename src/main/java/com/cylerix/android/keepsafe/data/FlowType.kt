package com.cylerix.android.keepsafe.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A network the data-usage page can show (mobile or Wi-Fi): its title, list icon and title icon. */
class FlowType(
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val smallIcon: Int
)
