package io.legado.app.help.config

import androidx.core.content.ContextCompat
import androidx.core.content.edit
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

    /** The discovery page: "modern" (widgets and layouts) or "legacy" (the plain list). */
    var discoveryPageMode: String
        get() = prefs.getString("discoveryPageMode", null) ?: "modern"
        set(value) = prefs.edit { putString("discoveryPageMode", value) }

    /** The modern discovery page's book layout: 1 list, 2 waterfall, 3 grid. */
    var discoveryPageLayout: Int
        get() = prefs.getInt("discoveryPageLayout", 1)
        set(value) = prefs.edit { putInt("discoveryPageLayout", value) }
}
