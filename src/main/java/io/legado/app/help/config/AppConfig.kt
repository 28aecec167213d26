package io.legado.app.help.config

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import io.legado.app.R
import splitties.init.appCtx

object AppConfig {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    val isNightTheme: Boolean
        get() = prefs.getBoolean("isNightTheme", false)

    /** E-ink mode: opaque panels, no translucency. */
    val isEInkMode: Boolean
        get() = prefs.getBoolean("eInkMode", false)

    /** Opacity of dialog panels in percent, 0..100. */
    val dialogAlpha: Int
        get() = prefs.getInt("dialogAlpha", 100)

    /** The main screen's layout: "default" (liquid-glass bar), "regular" (plain bar) or "sidebar". */
    val mainLayoutPreset: String
        get() = prefs.getString("mainLayoutPreset", null) ?: "default"

    /** The main screen's background image of the current theme: a path, absolute or under the files dir. */
    val backgroundImage: String?
        get() = prefs.getString(if (isNightTheme) "backgroundImageNight" else "backgroundImage", null)
            ?.takeIf { it.isNotBlank() }

    val backgroundImageBlur: Int
        get() = prefs.getInt(if (isNightTheme) "backgroundImageBlurNight" else "backgroundImageBlur", 0)

    /** How the image fills the screen: "fill" stretches it; anything else, or null, crops it to the screen. */
    val backgroundImageCrop: String?
        get() = prefs.getString("backgroundImageCrop", null)

    val backgroundColor: Int
        get() = prefs.getInt(
            if (isNightTheme) "backgroundColorNight" else "backgroundColor",
            ContextCompat.getColor(appCtx, R.color.background)
        )

    /** Imported rules that replace stored ones keep the stored name. */
    val importKeepName: Boolean
        get() = prefs.getBoolean("importKeepName", false)

    /** Online imports may reach the local network (refused by default). */
    val importAllowPrivateNetwork: Boolean
        get() = prefs.getBoolean("importAllowPrivateNetwork", false)
}
