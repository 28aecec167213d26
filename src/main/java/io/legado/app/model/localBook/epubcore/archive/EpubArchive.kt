package io.legado.app.model.localBook.epubcore.archive

import java.io.Closeable
import java.io.InputStream

/** A read-only EPUB package source. */
interface EpubArchive : Closeable {
    companion object {
        /** 32 MiB. */
        const val DEFAULT_MAX_ENTRY_BYTES: Long = 32L * 1024L * 1024L
    }

    fun list(): List<String>

    fun exists(path: String): Boolean

    /**
     * Returns the normalized entry path matching [path], preferring an exact match over a
     * case-insensitive one, or null when no entry matches.
     */
    fun canonicalPath(path: String): String? {
        val normalizedRequested = EpubPath.normalize(path)
        val candidates = list().map { candidate -> EpubPath.normalize(candidate) }
        val windowsExactMatch = candidates.firstOrNull { candidate ->
            candidate == normalizedRequested
        }
        if (windowsExactMatch != null) return windowsExactMatch
        return candidates.firstOrNull { candidate ->
            candidate.lowercase() == normalizedRequested.lowercase()
        }
    }

    /** Reads a single package entry, bounded by [maxBytes]. */
    fun readBytes(path: String, maxBytes: Long = DEFAULT_MAX_ENTRY_BYTES): ByteArray

    fun entrySize(path: String): Long? = null

    fun readText(path: String): String =
        readBytes(path).toString(Charsets.UTF_8)

    fun openStream(path: String): InputStream =
        readBytes(path).inputStream()
}
