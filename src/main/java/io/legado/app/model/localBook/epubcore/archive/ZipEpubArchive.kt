/*
 * Serves the entries of an EPUB zip to the archive interface. Names of non-folder entries are read
 * once when the file opens. exists, entrySize and readBytes each map the asked path through
 * canonicalPath first, so they agree on what is found; close releases the zip file.
 */
package io.legado.app.model.localBook.epubcore.archive

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.zip.ZipFile

/** An [EpubArchive] over an EPUB file (a zip). */
class ZipEpubArchive(file: File) : EpubArchive {

    private val zip = ZipFile(file)
    private val entries: List<String> =
        zip.entries().asSequence().filter { !it.isDirectory }.map { it.name }.toList()

    override fun list(): List<String> = entries

    override fun exists(path: String): Boolean = canonicalPath(path) != null

    /**
     * The zip reports -1 for a size it does not record, and that becomes null here.
     */
    override fun entrySize(path: String): Long? =
        canonicalPath(path)?.let { zip.getEntry(it) }?.size?.takeIf { it >= 0 }

    override fun readBytes(path: String, maxBytes: Long): ByteArray {
        val name = canonicalPath(path) ?: throw FileNotFoundException(path)
        val entry = zip.getEntry(name) ?: throw FileNotFoundException(path)
        if (entry.size > maxBytes) throw IOException("EPUB entry too large: $path")
        val out = ByteArrayOutputStream()
        zip.getInputStream(entry).use { input ->
            val buffer = ByteArray(8192)
            // The recorded size can be missing or wrong, so the bytes read are counted too,
            // failing as soon as they pass maxBytes.
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                if (out.size() > maxBytes) throw IOException("EPUB entry too large: $path")
            }
        }
        return out.toByteArray()
    }

    override fun close() = zip.close()
}
