package io.legado.app.utils

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import kotlin.math.roundToInt

object ColorUtils {

    /** The colour with its alpha set to [alpha] (0 transparent .. 1 opaque). */
    @ColorInt
    fun withAlpha(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
        val a = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        return (color and 0x00FFFFFF) or (a shl 24)
    }

    /** The colour with its own alpha multiplied by [factor]. */
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) factor: Float): Int {
        val a = (Color.alpha(color) * factor.coerceIn(0f, 1f)).roundToInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    /** Mixes two colours channel by channel; [ratio] 0 gives [color1], 1 gives [color2]. */
    @ColorInt
    fun blendColors(@ColorInt color1: Int, @ColorInt color2: Int, ratio: Float): Int {
        val r = ratio.coerceIn(0f, 1f)
        val inverse = 1f - r
        return Color.argb(
            (Color.alpha(color1) * inverse + Color.alpha(color2) * r).roundToInt(),
            (Color.red(color1) * inverse + Color.red(color2) * r).roundToInt(),
            (Color.green(color1) * inverse + Color.green(color2) * r).roundToInt(),
            (Color.blue(color1) * inverse + Color.blue(color2) * r).roundToInt()
        )
    }

    /** True when dark text reads better on the colour than light text (perceived luminance). */
    fun isColorLight(@ColorInt color: Int): Boolean {
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255
        return darkness < 0.4
    }
}
