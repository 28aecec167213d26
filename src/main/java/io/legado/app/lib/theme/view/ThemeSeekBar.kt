/*
 * Makes a slider whose progress track and thumb share the theme's accent colour, set once when the
 * view is built.
 */
package io.legado.app.lib.theme.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import io.legado.app.lib.theme.accentColor

/**
 * An AppCompatSeekBar tinted with the theme's accent colour.
 */
class ThemeSeekBar(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {

    init {
        if (!isInEditMode) {
            // One single-colour list serves both tints, so the track and thumb match in every
            // state.
            ColorStateList.valueOf(context.accentColor).let { progressTintList = it; thumbTintList = it }
        }
    }
}
