/*
 * Makes a text field whose background is tinted with the theme's accent colour once, when the view
 * is built.
 */
package io.legado.app.lib.theme.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import io.legado.app.lib.theme.accentColor

/**
 * An AppCompatEditText tinted with the theme's accent colour.
 */
class ThemeEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    init {
        // The layout editor preview skips the tint, and a single-colour list gives every state,
        // focused or not, the same accent.
        if (!isInEditMode) {
            backgroundTintList = ColorStateList.valueOf(context.accentColor)
        }
    }
}
