package com.cylerix.android.keepsafe.data

import java.io.Serializable

/**
 * An installed app that holds dangerous permissions (or may start itself): its name, package,
 * icon as PNG bytes and how many such permissions it holds. Passed between screens as an extra.
 */
class DangerousPermissionsApp(
    val name: String,
    val packageName: String,
    val icon: ByteArray,
    val count: Int = 0
) : Serializable
