/*
 * Makes a switch tinted with the theme's accent colour through the shared applyTint helper.
 */
package io.legado.app.lib.theme.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.applyTint

/**
 * A SwitchCompat tinted with the theme's accent colour.
 */
class ThemeSwitch(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    init {
        // The layout editor preview skips the tint, and the colour is read only once, at
        // construction.
        if (!isInEditMode) {
            applyTint(context.accentColor)
        }
    }
}
