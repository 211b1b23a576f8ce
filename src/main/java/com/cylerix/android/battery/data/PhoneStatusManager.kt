/*
 * Process-wide mutable battery state; NotificationManager reads capacity from here.
 */
package com.cylerix.android.battery.data

object PhoneStatusManager {
    var level =0
    var status =0
    var charging = true
    var timestamp = 0L
    var health =0
    var capacity: Double = 0.0
}
