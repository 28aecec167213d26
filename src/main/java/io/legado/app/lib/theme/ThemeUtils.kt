/*
 * Reads one attribute from a Context's current theme per call: each method obtains a single-entry
 * styled-attribute array, reads index 0, and recycles the array in a finally block.
 */
package io.legado.app.lib.theme

import android.content.Context
import android.graphics.drawable.Drawable

object ThemeUtils {
    @JvmOverloads
    fun resolveColor(context: Context, attr: Int, fallback: Int = 0): Int {
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(attr))
        // Any exception raised while reading the color is caught and turned into the fallback
        // value.
        return try {
            typedArray.getColor(0, fallback)
        } catch (e: Exception) {
            fallback
        } finally {
            typedArray.recycle()
        }
    }

    @JvmOverloads
    fun resolveFloat(context: Context, attr: Int, fallback: Float = 0f): Float {
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(attr))
        return try {
            typedArray.getFloat(0, fallback)
        } catch (e: Exception) {
            fallback
        } finally {
            typedArray.recycle()
        }
    }

    fun resolveDrawable(context: Context, attr: Int): Drawable? {
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(attr))
        return try {
            // Returns null when the attribute is unset; unlike the other two methods, exceptions
            // here reach the caller, though only after the array is recycled.
            typedArray.getDrawable(0)
        } finally {
            typedArray.recycle()
        }
    }
}
