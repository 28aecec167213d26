package io.legado.app.help.config

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import splitties.init.appCtx

/**
 * Settings read from the default SharedPreferences.
 */
object AppConfig {

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    /** E-ink mode: opaque panels, no translucency. */
    val isEInkMode: Boolean
        get() = prefs.getBoolean("eInkMode", false)

    /** Opacity of dialog panels in percent, 0..100. */
    val dialogAlpha: Int
        get() = prefs.getInt("dialogAlpha", 100)
}
