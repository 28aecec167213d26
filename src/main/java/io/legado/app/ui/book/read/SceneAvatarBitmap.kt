/*
 * Loads an avatar as a square, center-cropped bitmap sized in device pixels, giving null on any
 * load failure.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.graphics.Bitmap
import io.legado.app.help.glide.ImageLoader
import kotlin.math.roundToInt

internal suspend fun sceneAvatarBitmap(
    size: Float,
    context: Context,
    avatarPath: String
): Bitmap? {
    return runCatching {
        val density = context.resources.displayMetrics.density
        // Example: size 40 at density 2.75 gives 110 px. Sizes that round to 0 become 1.
        val pixelSize = (size * density).roundToInt().coerceAtLeast(1)
        ImageLoader.loadBitmap(context.applicationContext, avatarPath)
            .centerCrop()
            .submit(pixelSize, pixelSize)
            .get()
    }.getOrNull()
}
