/*
 * Builds a text report on the remote V3 state of one chapter. Current and manifest paths are
 * derived from both the shared and the book's own key. Each path is downloaded through a backend
 * built from the container, decrypted with the container password and parsed as JSON. Each path
 * yields one line: missing, exists with key fields, or error. Each path's failures are caught on
 * their own, so one bad file does not hide the others. A failure outside those checks collapses
 * the whole report into a single error line.
 */
package io.legado.app.ui.book.read

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.library.LibraryChapterManifestV3
import io.legado.app.help.book.library.LibraryChapterPayloadV3
import io.legado.app.help.book.library.LibraryCloudBackend
import io.legado.app.help.book.library.LibraryCloudCrypto
import io.legado.app.help.book.library.LibraryCloudKeys
import io.legado.app.help.book.library.LibraryCloudPaths
import io.legado.app.help.book.library.LibraryContainerConfig
import io.legado.app.utils.GSON

/**
 * V3 远端状态调试
 */
internal class V3DebugState(
    private val book: Book,
    private val chapter: BookChapter,
    private val container: LibraryContainerConfig
) {

    suspend operator fun invoke(): String {
        val sharedBookKey = LibraryCloudKeys.sharedBookKey(book)
        val ownBookKey = LibraryCloudKeys.bookKey(book)
        val chapterKey = LibraryCloudKeys.libraryChapterKey(chapter)
        // distinct() keeps one entry when the shared and own keys give the same path, so no path
        // is reported twice.
        val currentPaths = listOf(
            LibraryCloudPaths.v3CurrentPath(sharedBookKey, chapterKey),
            LibraryCloudPaths.v3CurrentPath(ownBookKey, chapterKey)
        ).distinct()
        // Manifest paths put the own key first, the reverse of the current paths' order.
        val manifestPaths = listOf(
            LibraryCloudPaths.v3ManifestPath(ownBookKey, chapterKey),
            LibraryCloudPaths.v3ManifestPath(sharedBookKey, chapterKey)
        ).distinct()
        val backend = LibraryCloudBackend(container)
        return runCatching {
            val currentLines = currentPaths.map { path ->
                currentState(backend, container, path)
            }
            val manifestLines = manifestPaths.map { path ->
                manifestState(backend, container, path)
            }
            buildString {
                appendLine("v3CurrentState:")
                currentLines.forEach { appendLine(it) }
                appendLine("v3ManifestState:")
                manifestLines.forEach { appendLine(it) }
            }.trimEnd()
        }.getOrElse {
            "v3State=error ${it.localizedMessage}"
        }
    }

    private suspend fun currentState(
        backend: LibraryCloudBackend,
        container: LibraryContainerConfig,
        path: String
    ): String {
        return runCatching {
            // runCatching is inline, so this return leaves currentState directly with a missing
            // line and no error is recorded.
            val bytes = backend.downloadOrNull(path) ?: return "$path = missing"
            // A null decode result is turned into an exception so that it ends up as an error line
            // below.
            val json = LibraryCloudCrypto.decodeString(bytes, container.password)
                ?: throw JsonSyntaxException("解析字符串为空")
            val type = object : TypeToken<LibraryChapterPayloadV3>() {}.type
            val payload = GSON.fromJson<LibraryChapterPayloadV3?>(json, type) as LibraryChapterPayloadV3
            // A blank source name falls back to the source URL, so the line still identifies the
            // source.
            val sourceLabel = payload.sourceName.ifBlank { payload.sourceUrl }
            "$path = exists source=${sourceLabel} hash=${payload.contentHash}"
        }.getOrElse {
            "$path = error ${it.localizedMessage}"
        }
    }

    private suspend fun manifestState(
        backend: LibraryCloudBackend,
        container: LibraryContainerConfig,
        path: String
    ): String {
        return runCatching {
            // As in currentState, a missing file returns straight out of this method rather than
            // being caught.
            val bytes = backend.downloadOrNull(path) ?: return "$path = missing"
            val json = LibraryCloudCrypto.decodeString(bytes, container.password)
                ?: throw JsonSyntaxException("解析字符串为空")
            val type = object : TypeToken<LibraryChapterManifestV3>() {}.type
            // Only the number of variants is reported for a manifest, not their contents.
            val manifest = GSON.fromJson<LibraryChapterManifestV3?>(json, type) as LibraryChapterManifestV3
            "$path = exists variants=${manifest.variants.size}"
        }.getOrElse {
            "$path = error ${it.localizedMessage}"
        }
    }
}
