package io.legado.app.ui.book.read

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.legado.app.utils.readBytes
import java.io.File

/** The pictures of custom read-menu buttons, kept as PNG files in the app's files. */
object ReadMenuButtonIconHelper {

    /**
     * Decodes the image at [uri] and stores it as a new PNG, removing the button's [oldPath] if it
     * was one of these; null when the file is no image.
     */
    fun saveIcon(context: Context, uri: Uri, oldPath: String?): String? {
        val bytes = runCatching { uri.readBytes(context, 8L * 1024 * 1024) }.getOrNull() ?: return null
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val dir = File(context.filesDir, "readMenuIcons").apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        oldPath?.let { File(it) }?.takeIf { it.parentFile == dir && it != file }?.delete()
        return file.absolutePath
    }
}
