package io.legado.app.help.config

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject

/**
 * The theme of each mode (day and night): colours, pictures and their blur, fonts and the interface
 * values. The whole theme is kept as JSON in the prefs; the values that the screens read by
 * themselves (background picture, its blur, background colour, dialog alpha) also under their own
 * keys. Picture and font paths are absolute here; inside a package they are file names.
 */
object ThemeConfig {

    data class Config(
        val themeName: String = "",
        val isNightTheme: Boolean = false,
        val primaryColor: Int = 0xFF3F51B5.toInt(),
        val accentColor: Int = 0xFF009688.toInt(),
        val backgroundColor: Int = 0,
        val bottomBackground: Int = 0,
        val cardColor: Int? = null,
        val mutedColor: Int? = null,
        val shelfColor: Int? = null,
        val tabBackgroundColor: Int? = null,
        val searchFieldBackgroundColor: Int? = null,
        val panelBorderColor: Int? = null,
        val titleFontColor: Int? = null,
        val uiFontColor: Int? = null,
        val backgroundImage: String? = null,
        val backgroundImageBlur: Int = 0,
        val bookInfoBackground: String? = null,
        val panelBackground: String? = null,
        val panelBackgroundMode: String = "crop",
        val cardShadow: Boolean = true,
        val cornerScale: Int = 100,
        val dialogAlpha: Int = 100,
        val uiLayoutAlpha: Int = 100,
        val panelBorderAlpha: Int = 0,
        val replyFollow: Boolean = true,
        val searchFollow: Boolean = true,
        val fontScale: Int = 100,
        val titleFont: String? = null,
        val uiFont: String? = null,
    )

    private fun suffix(isNight: Boolean) = if (isNight) "Night" else ""

    /** The built-in theme of the mode: the app's own colours, no picture. */
    fun defaultConfig(context: Context, isNight: Boolean): Config = Config(
        themeName = ThemePackageManager.builtinName(isNight),
        isNightTheme = isNight,
        backgroundColor = if (isNight) 0xFF121212.toInt() else ContextCompat.getColor(context, R.color.background),
        bottomBackground = if (isNight) 0xFF1E1E1E.toInt() else ContextCompat.getColor(context, R.color.background),
    )

    /** The theme now in use for the mode, with the values that other screens may have changed. */
    fun getThemeConfig(context: Context, isNight: Boolean): Config {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val s = suffix(isNight)
        val stored = GSON.fromJsonObject<Config>(prefs.getString("themeConfig$s", null)).getOrNull()
            ?: defaultConfig(context, isNight)
        return stored.copy(
            isNightTheme = isNight,
            backgroundImage = prefs.getString("backgroundImage$s", null)?.takeIf { it.isNotBlank() },
            backgroundImageBlur = prefs.getInt("backgroundImageBlur$s", stored.backgroundImageBlur),
            backgroundColor = prefs.getInt("backgroundColor$s", stored.backgroundColor),
            dialogAlpha = prefs.getInt("dialogAlpha", stored.dialogAlpha),
        )
    }

    /** Makes [config] the theme of its mode. */
    fun applyConfig(context: Context, config: Config) {
        val s = suffix(config.isNightTheme)
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putString("themeConfig$s", GSON.toJson(config))
            putString("backgroundImage$s", config.backgroundImage)
            putInt("backgroundImageBlur$s", config.backgroundImageBlur)
            putInt("backgroundColor$s", config.backgroundColor)
            putInt("colorPrimary$s", config.primaryColor)
            putInt("colorAccent$s", config.accentColor)
            putInt("colorBottomBackground$s", config.bottomBackground)
            // the dialogs' alpha is one for both modes: the mode in use sets it
            if (config.isNightTheme == AppConfig.isNightTheme) putInt("dialogAlpha", config.dialogAlpha)
        }
    }
}
