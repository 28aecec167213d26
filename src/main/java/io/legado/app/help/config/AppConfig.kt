package io.legado.app.help.config

import androidx.preference.PreferenceManager
import splitties.init.appCtx

object AppConfig {

    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(appCtx) }

    val isNightTheme: Boolean
        get() = prefs.getBoolean("isNightTheme", false)

    val isEInkMode: Boolean
        get() = prefs.getBoolean("isEInkMode", false)

    /** The main screen's layout: "default" (liquid-glass bar), "regular" (plain bar) or "sidebar". */
    val mainLayoutPreset: String
        get() = prefs.getString("mainLayoutPreset", null) ?: "default"
}
