package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.exoplayer.ExoPlayerHelper
import io.legado.app.utils.GSON
import java.io.File

/**
 * The manifest kept beside a book's chapter files ("cache_manifest.json"): the book and its TOC,
 * so that a cache folder (or a cache package) can be listed and brought back to the shelf alone.
 */
object CacheManifestHelper {

    const val FILE_NAME = "cache_manifest.json"

    data class Chapter(
        val index: Int = 0,
        val title: String = "",
        val url: String = "",
        val isVolume: Boolean = false,
        val resourceUrl: String? = null,
    )

    data class Manifest(
        val bookUrl: String = "",
        val tocUrl: String = "",
        val origin: String = "",
        val originName: String = "",
        val name: String = "",
        val author: String = "",
        val kind: String? = null,
        val coverUrl: String? = null,
        val intro: String? = null,
        val type: Int = 0,
        val latestChapterTitle: String? = null,
        val totalChapterNum: Int = 0,
        val cachedChapterCount: Int = 0,
        val chapters: List<Chapter> = emptyList(),
    )

    fun read(book: Book): Manifest? = read(BookHelp.getCacheDir(book))

    fun read(dir: File): Manifest? = File(dir, FILE_NAME).takeIf { it.isFile }
        ?.let { runCatching { GSON.fromJson(it.readText(), Manifest::class.java) }.getOrNull() }

    /** Writes the manifest of the book with its TOC and the number of its cached chapter files (an audio book's: chapters whose media is cached). */
    fun write(book: Book, chapters: List<BookChapter>): Manifest {
        val dir = BookHelp.getCacheDir(book)
        val manifest = Manifest(
            book.bookUrl, book.tocUrl, book.origin, book.originName, book.name, book.author, book.kind,
            book.coverUrl, book.intro, book.type, book.latestChapterTitle, chapters.size,
            if (book.isAudio) chapters.count { ExoPlayerHelper.isMediaCached(it.resourceUrl) } else BookHelp.getChapterFiles(book).size,
            chapters.map { Chapter(it.index, it.title, it.url, it.isVolume, it.resourceUrl) },
        )
        dir.mkdirs()
        File(dir, FILE_NAME).writeText(GSON.toJson(manifest))
        return manifest
    }

    fun listCacheDirs(): List<File> = BookHelp.cacheRoot.listFiles { f -> f.isDirectory }?.toList().orEmpty()

    fun listManifests(dirs: List<File>): List<Manifest> = dirs.mapNotNull { read(it) }

    fun toBook(m: Manifest) = Book(
        bookUrl = m.bookUrl, tocUrl = m.tocUrl, origin = m.origin, originName = m.originName, name = m.name,
        author = m.author, kind = m.kind, coverUrl = m.coverUrl, intro = m.intro, type = m.type,
        latestChapterTitle = m.latestChapterTitle, totalChapterNum = m.totalChapterNum, canUpdate = false,
    )

    fun toChapters(m: Manifest, bookUrl: String = m.bookUrl): List<BookChapter> = m.chapters.map {
        BookChapter(url = it.url, title = it.title, isVolume = it.isVolume, bookUrl = bookUrl, index = it.index, resourceUrl = it.resourceUrl)
    }

    /** Fills the chapters' missing media URLs from the manifest; true when one changed. */
    fun mergeResourceUrls(chapters: List<BookChapter>, m: Manifest?): Boolean {
        m ?: return false
        val urls = m.chapters.associate { it.index to it.resourceUrl }
        var changed = false
        chapters.forEach { chapter ->
            val url = urls[chapter.index]
            if (chapter.resourceUrl.isNullOrEmpty() && !url.isNullOrEmpty()) {
                chapter.resourceUrl = url
                changed = true
            }
        }
        return changed
    }
}
