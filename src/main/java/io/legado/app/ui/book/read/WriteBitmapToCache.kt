/*
 * Encodes the bitmap as PNG into a timestamped file under cacheDir/share_note on the IO dispatcher
 * and returns that file.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Bitmap.writeToCache(context: Context): File = withContext(Dispatchers.IO) {
    val dir = File(context.cacheDir, "share_note").apply { mkdirs() }
    val output = File(dir, "share_note_${System.currentTimeMillis()}.png")
    try {
        FileOutputStream(output).use { stream ->
            compress(Bitmap.CompressFormat.PNG, 96, stream)
        }
    } finally {
        // The bitmap is recycled even when writing fails, so callers must not draw or reuse it
        // afterwards.
        recycle()
    }
    output
}
