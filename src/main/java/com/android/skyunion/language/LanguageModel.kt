/*
 * A mutable holder for one language's code and locale strings; secondaryLocal starts empty.
 */
package com.android.skyunion.language

class LanguageModel @JvmOverloads constructor(
    var code: Int,
    var uploadLocal: String,
    var settingDisplayName: String,
    var gameId: String,
    var androidLocal: String = ""
) {
    var secondaryLocal = ""
}
