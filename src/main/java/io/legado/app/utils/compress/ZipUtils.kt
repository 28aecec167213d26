package io.legado.app.utils.compress

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Zips [src] into [target]: a folder's files go in under paths relative to the folder, a single
     * file under its name. Returns false when zipping fails.
     */
    fun zipFile(src: File, target: File): Boolean {
        if (!src.exists()) return false
        return runCatching {
            target.parentFile?.mkdirs()
            ZipOutputStream(FileOutputStream(target)).use { out ->
                val files = if (src.isDirectory) {
                    src.walkTopDown().filter { it.isFile }.toList()
                } else {
                    listOf(src)
                }
                val base = if (src.isDirectory) src else src.parentFile
                files.forEach { file ->
                    val name = file.relativeTo(base!!).invariantSeparatorsPath
                    out.putNextEntry(ZipEntry(name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
        }.isSuccess
    }
}
