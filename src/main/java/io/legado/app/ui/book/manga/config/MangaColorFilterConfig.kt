package io.legado.app.ui.book.manga.config

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import io.legado.app.utils.GSON

/**
 * The colour filter of the manga pages: brightness l and the channels r, g, b, a, each 0..255;
 * the default (all 255) leaves the pages as they are.
 */
data class MangaColorFilterConfig(
    val l: Int = 255,
    val r: Int = 255,
    val g: Int = 255,
    val b: Int = 255,
    val a: Int = 255,
) {
    fun toJson(): String = GSON.toJson(this)

    /** Scales each channel by its value and the brightness, alpha by a. */
    fun toColorFilter(): ColorMatrixColorFilter {
        val light = l / 255f
        return ColorMatrixColorFilter(
            ColorMatrix().apply { setScale(r / 255f * light, g / 255f * light, b / 255f * light, a / 255f) }
        )
    }
}
