package io.legado.app.help.book.library

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.utils.GSON
import io.legado.app.utils.Utf8Sha256

/**
 * The open book in the cloud library of [container] (null: none set up), in [state]; [message]
 * tells why a connection failed. Lists, uploads, downloads and deletes the versions of its chapters,
 * kept under the shared book key and the book's own one.
 */
class LibraryCloudSession(
    val book: Book,
    val container: LibraryContainerConfig?,
    val state: LibraryCloudState,
    val message: String? = null,
) {

    private val backend = container?.let { LibraryCloudBackend(it) }

    private val password get() = container?.password.orEmpty()

    private suspend inline fun <reified T> read(backend: LibraryCloudBackend, path: String): T? {
        val bytes = backend.downloadOrNull(path) ?: return null
        val json = LibraryCloudCrypto.decodeString(bytes, password) ?: return null
        return GSON.fromJson(json, T::class.java)
    }

    /** The chapter's versions: the book's own first, then the shared ones, each newest first. */
    suspend fun listChapterVersions(chapter: BookChapter): List<LibraryCloudChapterVersion> {
        val backend = backend ?: return emptyList()
        val chapterKey = LibraryCloudKeys.libraryChapterKey(chapter)
        return listOf(LibraryCloudKeys.bookKey(book), LibraryCloudKeys.sharedBookKey(book)).distinct()
            .flatMap { bookKey ->
                val manifest = read<LibraryChapterManifestV3>(
                    backend, LibraryCloudPaths.v3ManifestPath(bookKey, chapterKey)
                ) ?: return@flatMap emptyList()
                val current = read<LibraryChapterPayloadV3>(
                    backend, LibraryCloudPaths.v3CurrentPath(bookKey, chapterKey)
                )?.contentHash
                manifest.variants.sortedByDescending { it.updatedAt }.map {
                    LibraryCloudChapterVersion(
                        bookKey, chapterKey, it.sourceName.ifBlank { it.sourceUrl }, it.contentHash,
                        it.size, it.updatedAt, it.contentHash == current
                    )
                }
            }
    }

    /** The version's text, or null when it is no longer there. */
    suspend fun downloadChapter(version: LibraryCloudChapterVersion): String? {
        val backend = backend ?: return null
        return read<LibraryChapterPayloadV3>(
            backend, LibraryCloudPaths.v3VariantPath(version.bookKey, version.chapterKey, version.contentHash)
        )?.content
    }

    /**
     * Stores [content] as the version of [sourceName] ([sourceUrl]) of the chapter under the
     * shared book key, where every source of the book meets, and makes it current; the same text
     * uploaded again replaces its version. False when no container is set up.
     */
    suspend fun uploadChapter(chapter: BookChapter, content: String, sourceName: String, sourceUrl: String): Boolean {
        val backend = backend ?: return false
        val bookKey = LibraryCloudKeys.sharedBookKey(book)
        val chapterKey = LibraryCloudKeys.libraryChapterKey(chapter)
        val payload = LibraryChapterPayloadV3(
            sourceName, sourceUrl, Utf8Sha256.digestHex(content), content, System.currentTimeMillis()
        )
        val bytes = LibraryCloudCrypto.encode(GSON.toJson(payload), password)
        backend.upload(LibraryCloudPaths.v3VariantPath(bookKey, chapterKey, payload.contentHash), bytes)
        val manifestPath = LibraryCloudPaths.v3ManifestPath(bookKey, chapterKey)
        val variants = read<LibraryChapterManifestV3>(backend, manifestPath)?.variants.orEmpty()
            .filter { it.contentHash != payload.contentHash } + LibraryChapterManifestV3.Variant(
            sourceName, sourceUrl, payload.contentHash, content.length, payload.updatedAt
        )
        backend.upload(manifestPath, LibraryCloudCrypto.encode(GSON.toJson(LibraryChapterManifestV3(variants)), password))
        backend.upload(LibraryCloudPaths.v3CurrentPath(bookKey, chapterKey), bytes)
        return true
    }

    /**
     * Takes the version out of its manifest and deletes its text; when it was the current one,
     * the newest version left becomes current. False when the manifest does not list it.
     */
    suspend fun deleteChapter(version: LibraryCloudChapterVersion): Boolean {
        val backend = backend ?: return false
        val manifestPath = LibraryCloudPaths.v3ManifestPath(version.bookKey, version.chapterKey)
        val manifest = read<LibraryChapterManifestV3>(backend, manifestPath) ?: return false
        val rest = manifest.variants.filter { it.contentHash != version.contentHash }
        if (rest.size == manifest.variants.size) return false
        backend.delete(LibraryCloudPaths.v3VariantPath(version.bookKey, version.chapterKey, version.contentHash))
        if (rest.isEmpty()) {
            backend.delete(manifestPath)
        } else {
            backend.upload(manifestPath, LibraryCloudCrypto.encode(GSON.toJson(LibraryChapterManifestV3(rest)), password))
        }
        val currentPath = LibraryCloudPaths.v3CurrentPath(version.bookKey, version.chapterKey)
        if (read<LibraryChapterPayloadV3>(backend, currentPath)?.contentHash == version.contentHash) {
            val newest = rest.maxByOrNull { it.updatedAt }
            val bytes = newest?.let {
                backend.downloadOrNull(LibraryCloudPaths.v3VariantPath(version.bookKey, version.chapterKey, it.contentHash))
            }
            if (bytes == null) backend.delete(currentPath) else backend.upload(currentPath, bytes)
        }
        return true
    }
}
