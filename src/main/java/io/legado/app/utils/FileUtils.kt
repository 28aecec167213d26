package io.legado.app.utils

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * Deletes [file]; a folder loses its content first, and is itself removed only when
     * [deleteRootDir] is true.
     */
    fun delete(file: File, deleteRootDir: Boolean = false) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { delete(it, true) }
            if (deleteRootDir) file.delete()
        } else if (file.exists()) {
            file.delete()
        }
    }
}

/**
 * The file at the path made of [subDirFiles] below this folder.
 */
fun File.getFile(vararg subDirFiles: String): File {
    return File(this, subDirFiles.joinToString(File.separator))
}

/** The app's external cache folder, or the internal one when no external storage is there. */
val Context.externalCache: File
    get() = externalCacheDir ?: cacheDir

/** The app's external files folder, or the internal one when no external storage is there. */
val Context.externalFiles: File
    get() = getExternalFilesDir(null) ?: filesDir

private val fileNameIllegalChars = Regex("[\\\\/:*?\"<>|\\r\\n\\t]")

/**
 * Replaces the characters that file systems refuse in a name with '_' and trims blanks.
 */
fun String.normalizeFileName(): String {
    return replace(fileNameIllegalChars, "_").trim()
}
