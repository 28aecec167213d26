/*
 * Makes a checkbox whose box is tinted with the theme's accent colour once, when the view is
 * built.
 */
package io.legado.app.lib.theme.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import io.legado.app.lib.theme.accentColor

/**
 * An AppCompatCheckBox tinted with the theme's accent colour.
 */
class ThemeCheckBox(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs) {

    init {
        // The layout editor preview keeps the default look, and the colour is not read again after
        // a theme change.
        if (!isInEditMode) {
            buttonTintList = ColorStateList.valueOf(context.accentColor)
        }
    }
}
