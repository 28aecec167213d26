/*
 * Extracts a zip file into a folder while checking each entry's path and counting entries and
 * decompressed bytes against a SafeZipLimits, and also reads a file as UTF-8 text through
 * readBytesLimited with a byte cap. extract walks the entries in order and rejects any whose
 * canonical path falls outside the canonical destination. It then copies each file entry through
 * one shared buffer, checking per-entry and running totals before each write. Files written before
 * a failure stay on disk.
 */
package io.legado.app.utils.compress

import io.legado.app.utils.readBytesLimited
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

fun File.readTextLimited(maxBytes: Long): String {
    require(isFile) { "File does not exist" }
    FileInputStream(this).use { input ->
        val bytes = input.readBytesLimited(maxBytes)
        return String(bytes, Charsets.UTF_8)
    }
}

/**
 * Unzips archives that come from outside: an entry whose path leaves the target folder, or that
 * passes one of the [SafeZipLimits], makes the whole extraction fail with an [IOException].
 */
object SafeZipExtractor {

    fun extract(zipFile: File, destDir: File, limits: SafeZipLimits) {
        val root = destDir.canonicalFile
        root.mkdirs()
        ZipFile(zipFile).use { zip ->
            var entries = 0
            var totalBytes = 0L
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            for (entry in zip.entries()) {
                if (++entries > limits.maxEntries) {
                    throw IOException("zip has more than ${limits.maxEntries} entries")
                }
                // Canonicalizing resolves ".." and symlinks, and appending the separator to the
                // prefix stops a sibling folder such as "root-other" from passing as inside
                // "root".
                val target = File(root, entry.name).canonicalFile
                if (target != root && !target.path.startsWith(root.path + File.separator)) {
                    throw IOException("zip entry escapes the target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                target.parentFile?.mkdirs()
                // Sizes are counted while writing; the header's sizes are not trusted.
                val maxByRatio = entry.compressedSize.coerceAtLeast(1L) * limits.maxCompressionRatio
                var entryBytes = 0L
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(target).use { output ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            entryBytes += read
                            totalBytes += read
                            // The checks run before the write, so the chunk that crosses a limit
                            // is never written, although the file already holds the earlier
                            // chunks.
                            when {
                                entryBytes > limits.maxEntryBytes ->
                                    throw IOException("zip entry too large: ${entry.name}")
                                totalBytes > limits.maxTotalBytes ->
                                    throw IOException("zip content exceeds ${limits.maxTotalBytes} bytes")
                                entryBytes > maxByRatio ->
                                    throw IOException("zip entry compression ratio too high: ${entry.name}")
                            }
                            output.write(buffer, 0, read)
                        }
                    }
                }
            }
        }
    }
}
