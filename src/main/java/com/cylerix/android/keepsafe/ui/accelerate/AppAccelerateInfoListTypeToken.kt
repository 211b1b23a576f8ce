/*
 * Lets Gson keep the list element type that erasure drops.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import com.google.gson.reflect.TypeToken

internal class AppAccelerateInfoListTypeToken : TypeToken<List<AccelerateScanAndListActivity.AppAccelerateInfo?>?>()
