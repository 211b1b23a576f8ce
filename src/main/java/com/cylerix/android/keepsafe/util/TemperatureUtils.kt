/*
 * Formats Celsius readings in the unit stored under "Temperature_setting": "Temperature_C" or a
 * missing setting means Celsius, and any other value means Fahrenheit. Each method reads the
 * setting on every call, so a changed setting applies at once.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import com.skyunion.android.base.utils.SPHelper

class TemperatureUtils {
    companion object {
        fun toFahrenheit(tC: Double): Double {
            // For example, 0.0 gives 32.0 and 100.0 gives 212.0.
            return tC * 1.8 + 32
        }

        fun formatTemperature(temperatureC: Double): String {
            val sb = StringBuilder()
            // The Double is appended unrounded, for example 36.5 gives "36.5℃"; the unit character
            // goes through Int and back to Char.
            val temperatureUnit = if (TextUtils.equals(SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"), "Temperature_C")) {
                sb.append(temperatureC)
                '℃'.toInt()
            } else {
                sb.append(TemperatureUtils.toFahrenheit(temperatureC))
                '℉'.toInt()
            }
            return sb.append(temperatureUnit.toChar()).toString()
        }

        fun formatTemperatureValue(temperatureC: Double): String {
            // The same number as formatTemperature, without the unit symbol.
            return (if (TextUtils.equals(SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"), "Temperature_C")) {
                temperatureC
            } else {
                TemperatureUtils.toFahrenheit(temperatureC)
            }).toString()
        }

        fun getUnitSymbol(): String {
            return if (TextUtils.equals(SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"), "Temperature_C")) {
                "℃"
            } else {
                "℉"
            }
        }
    }
}
