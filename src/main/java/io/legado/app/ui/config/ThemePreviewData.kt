/*
 * Holds the colors, layout alpha, background image path and Glide cache signature used to draw one
 * theme preview.
 */
package io.legado.app.ui.config

import com.bumptech.glide.signature.ObjectKey

internal data class ThemePreviewData(
    val fallbackColor: Int,
    val primaryColor: Int,
    val accentColor: Int,
    val bottomBackground: Int,
    val cardColor: Int?,
    val mutedColor: Int?,
    val tabBackgroundColor: Int?,
    val uiLayoutAlpha: Int,
    val backgroundPath: String?,
    val signature: ObjectKey?,
)
