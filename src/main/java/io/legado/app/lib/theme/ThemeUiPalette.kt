/*
 * Bundles resolved theme color ints, two custom-color flags and a signature string; equality
 * compares all nine fields.
 */
package io.legado.app.lib.theme

data class ThemeUiPalette(
    val cardColor: Int,
    val mutedColor: Int,
    val searchFieldBackgroundColor: Int,
    val tabBackgroundColor: Int,
    val shelfColor: Int,
    val dividerColor: Int,
    val hasCustomCardColor: Boolean,
    val hasCustomMutedColor: Boolean,
    val signature: String
)
