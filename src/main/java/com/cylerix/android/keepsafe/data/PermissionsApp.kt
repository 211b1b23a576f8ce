/*
 * A local model carrying a mutable permission type, with data-class equality on it.
 */
package com.cylerix.android.keepsafe.data

import com.skyunion.android.base.BaseLocalModel

data class PermissionsApp(var permissionType: Int) : BaseLocalModel()
