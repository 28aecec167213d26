/*
 * Opens an EPUB through its archive and, in the constructor, reads container.xml, then the package
 * file, then the nav or NCX table of contents, building the spine list [items] and a media-type
 * map. prepareChapter and chapterText read a spine entry's file by index. resolveLink and
 * resourceResponse handle links and requests on the WebView page. Both map URLs on resourceHost
 * back to archive paths, so page URLs built by baseUrl round-trip to entries. The session owns the
 * archive until close.
 */
package io.legado.app.model.localBook.epubcore.direct

import android.webkit.WebResourceResponse
import androidx.core.text.HtmlCompat
import io.legado.app.model.localBook.epubcore.EpubRegex
import io.legado.app.model.localBook.epubcore.archive.EpubArchive
import io.legado.app.model.localBook.epubcore.archive.EpubPath
import io.legado.app.model.localBook.epubcore.archive.ZipEpubArchive
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig
import io.legado.app.utils.Utf8Sha256
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.net.URI

/**
 * An open EPUB read directly: its reading order (the spine), the chapters prepared for the
 * WebView with the reader's style, and its entries served under the virtual [resourceHost].
 */
class EpubDirectSession private constructor(
    private val archive: EpubArchive,
    bookKey: String,
) : Closeable {

    class Item(val path: String, val title: String, val fragmentId: String?)

    /**
     * The host is the first 16 hex characters of the SHA-256 of the book key, so the same file
     * always gets the same host, under the reserved ".invalid" name.
     */
    val resourceHost: String? = Utf8Sha256.digestHex(bookKey).take(16) + ".epub.invalid"
    val items: List<Item>
    private val mediaTypes = HashMap<String, String>()

    /**
     * container.xml names the package file in its rootfile's full-path attribute; without one,
     * opening fails.
     */
    init {
        val container = archive.readText("META-INF/container.xml")
        val opfPath = EpubPath.normalize(
            attr(TAG_ROOTFILE.find(container)?.value, "full-path")
                ?: throw FileNotFoundException("EPUB rootfile")
        )
        val opf = archive.readText(opfPath)
        val manifest = HashMap<String, String>()
        var navPath: String? = null
        // Manifest hrefs are resolved against the package file's folder. Media types are keyed by
        // lower-cased path, which is how resourceResponse looks them up. An item listing "nav"
        // among its properties becomes the nav document.
        TAG_ITEM.findAll(opf).forEach { m ->
            val id = attr(m.value, "id") ?: return@forEach
            val path = EpubPath.resolve(opfPath, attr(m.value, "href") ?: return@forEach)
            manifest[id] = path
            attr(m.value, "media-type")?.let { mediaTypes[path.lowercase()] = it }
            if (attr(m.value, "properties")?.split(' ')?.contains("nav") == true) navPath = path
        }
        // The spine's toc attribute is a manifest id, used as the NCX path only when there is no
        // nav document.
        val ncxPath = attr(TAG_SPINE.find(opf)?.value, "toc")?.let { manifest[it] }
        val toc = LinkedHashMap<String, Pair<String, String?>>()
        (navPath ?: ncxPath)?.takeIf { archive.exists(it) }?.let { tocPath ->
            val text = archive.readText(tocPath)
            // The two patterns capture in opposite order: a nav link gives attributes then label,
            // an NCX point gives label then content tag. Both are paired here as href to label.
            val entries = if (tocPath == navPath) {
                NAV_LINK.findAll(text).map { attr(it.groupValues[1], "href") to it.groupValues[2] }
            } else {
                NCX_POINT.findAll(text).map { attr(it.groupValues[2], "src") to it.groupValues[1] }
            }
            // Example: "text/ch1.xhtml#s2" in "OEBPS/nav.xhtml" gives the key
            // "OEBPS/text/ch1.xhtml" with fragment "s2".
            entries.forEach { (href, label) ->
                href ?: return@forEach
                val path = EpubPath.resolve(tocPath, href.substringBefore('#'))
                val title = plain(label)
                // Only the first titled entry per file is kept, so a file split by several entries
                // takes the first one's title and fragment; empty labels are skipped.
                if (!toc.containsKey(path) && title.isNotEmpty()) {
                    toc[path] = title to href.substringAfter('#', "").ifEmpty { null }
                }
            }
        }
        // Spine entries marked linear="no" and idrefs missing from the manifest are left out. A
        // file with no table-of-contents title is named by its file name: "OEBPS/text/ch01.xhtml"
        // gives "ch01".
        items = TAG_ITEMREF.findAll(opf).mapNotNull { m ->
            if (attr(m.value, "linear") == "no") return@mapNotNull null
            val path = manifest[attr(m.value, "idref")] ?: return@mapNotNull null
            val entry = toc[path]
            Item(path, entry?.first ?: path.substringAfterLast('/').substringBeforeLast('.'), entry?.second)
        }.toList()
    }

    /**
     * The multi-argument URI constructor quotes characters not allowed in a path, and
     * toASCIIString escapes non-ASCII. resourceResponse decodes them again through uri.path.
     */
    private fun baseUrl(path: String): String =
        URI("https", resourceHost, "/$path", null).toASCIIString()

    /** The chapter at [index] with the reader's style put into its head. */
    fun prepareChapter(index: Int, config: EpubCoreLayoutConfig): EpubDirectChapter {
        val item = items.getOrNull(index) ?: throw IndexOutOfBoundsException("EPUB chapter $index")
        val source = archive.readText(item.path)
        val style = "<style id=\"reader-style\">${readerCss(config)}</style>"
        val head = TAG_HEAD.find(source)
        // The style goes right after the opening head tag, ahead of the head's own links and
        // styles. A document without a head gets it in front of its whole text.
        val html = if (head != null) {
            source.substring(0, head.range.last + 1) + style + source.substring(head.range.last + 1)
        } else {
            style + source
        }
        return EpubDirectChapter(index, item.path, item.title, html, baseUrl(item.path), item.fragmentId)
    }

    private fun readerCss(config: EpubCoreLayoutConfig): String {
        // The font is linked at "/.reader-font" on the page's host, and resourceResponse answers
        // that path with the configured file.
        val font = if (config.readerFontPath != null) {
            "@font-face{font-family:ReaderFont;src:url('/$READER_FONT');}"
        } else ""
        val family = if (config.readerFontPath != null) "font-family:ReaderFont;" else ""
        return font + "html,body{background:${css(config.backgroundColor)};color:${css(config.textColor)};" +
                "font-size:${config.textSizePx}px;line-height:${config.lineHeight};$family}" +
                "body{margin:0;padding:${config.paddingPx}px;}img{max-width:100%;height:auto;}"
    }

    /**
     * Alpha is dropped: 0xFF333333 gives "#333333", and Color.WHITE (-1) gives "#FFFFFF".
     */
    private fun css(color: Int) = String.format("#%06X", color and 0xFFFFFF)

    /** The text of chapter [index], one paragraph a line, for the text engine. */
    fun chapterText(index: Int): String {
        val item = items.getOrNull(index) ?: throw IndexOutOfBoundsException("EPUB chapter $index")
        val source = archive.readText(item.path)
        // The match runs greedily to the last closing body tag; with no body tag the whole file is
        // used.
        val body = TAG_BODY.find(source)?.groupValues?.get(1) ?: source
        // Closing block tags and br tags become line breaks, and each line is then turned to
        // trimmed plain text: "<p>A</p><p> </p><p>B</p>" gives "A\nB".
        return BLOCK_END.replace(body, "\n").split('\n').map { plain(it) }
            .filter { it.isNotEmpty() }.joinToString("\n")
    }

    /**
     * Where the link [url], clicked in chapter [currentIndex], leads in the book; null for a
     * link out of the book or to an entry outside the reading order.
     */
    fun resolveLink(url: String, currentIndex: Int): EpubDirectLinkTarget? {
        // A bare "#" stays in the chapter with no fragment.
        if (url.startsWith("#")) return EpubDirectLinkTarget(currentIndex, url.drop(1).ifEmpty { null })
        val uri = URI(url)
        val path = when {
            // A relative link keeps its raw path, which EpubPath.resolve decodes once, against the
            // current chapter's file. An absolute link counts only on this session's host; any
            // other scheme or host gives null.
            uri.scheme == null -> EpubPath.resolve(items[currentIndex].path, uri.rawPath.orEmpty())
            uri.host.equals(resourceHost, true) -> EpubPath.normalize(uri.path.orEmpty())
            else -> return null
        }
        // Paths are compared ignoring case.
        val index = items.indexOfFirst { it.path.equals(path, true) }
        if (index < 0) return null
        return EpubDirectLinkTarget(index, uri.fragment?.ifEmpty { null })
    }

    /**
     * The response for a request to the page: an entry of the book (404 when there is none) or
     * the reader's font; null for other hosts.
     */
    fun resourceResponse(url: String, config: EpubCoreLayoutConfig): WebResourceResponse? {
        // An unparsable URL is treated like another host.
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        if (!uri.host.equals(resourceHost, true)) return null
        val path = EpubPath.normalize(uri.path.orEmpty())
        val fontPath = config.readerFontPath
        // Only when the configured file exists; otherwise the path goes on to the archive lookup
        // below.
        if (path == READER_FONT && fontPath != null && File(fontPath).isFile) {
            return WebResourceResponse(mimeType(fontPath), null, File(fontPath).inputStream())
        }
        val name = archive.canonicalPath(path)
            ?: return WebResourceResponse("text/plain", "utf-8", 404, "Not Found", emptyMap(), "".byteInputStream())
        // The manifest's media type is preferred, and the extension decides when the manifest
        // gives none.
        val mime = mediaTypes[name.lowercase()] ?: mimeType(name)
        // Text and XML types, for example "application/xhtml+xml", are declared UTF-8; images and
        // fonts get no encoding.
        val encoding = if (mime.startsWith("text/") || mime.contains("xml")) "utf-8" else null
        return WebResourceResponse(mime, encoding, archive.openStream(name))
    }

    override fun close() = archive.close()

    companion object {
        private const val READER_FONT = ".reader-font"
        private val TAG_ROOTFILE = EpubRegex.compile("<rootfile\\b[^>]*>")
        private val TAG_ITEM = EpubRegex.compile("<item\\b[^>]*>")
        private val TAG_ITEMREF = EpubRegex.compile("<itemref\\b[^>]*>")
        private val TAG_SPINE = EpubRegex.compile("<spine\\b[^>]*>")
        private val TAG_HEAD = EpubRegex.compile("<head\\b[^>]*>", RegexOption.IGNORE_CASE)
        private val TAG_BODY = EpubRegex.compile(
            "<body\\b[^>]*>(.*)</body>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )
        private val BLOCK_END = EpubRegex.compile(
            "</(p|div|h[1-6]|li|blockquote)>|<br\\s*/?>", RegexOption.IGNORE_CASE
        )
        private val NAV_LINK = EpubRegex.compile(
            "<a\\b([^>]*)>(.*?)</a>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )
        private val NCX_POINT = EpubRegex.compile(
            "<navLabel>\\s*<text>(.*?)</text>\\s*</navLabel>\\s*(<content\\b[^>]*>)",
            RegexOption.DOT_MATCHES_ALL
        )

        // The name must follow whitespace and the value must close with the same quote it opened
        // with: in `<item id="c1" href='a.xhtml'>` the href is "a.xhtml". Entities are not
        // decoded.
        private fun attr(tag: String?, name: String): String? = tag?.let {
            EpubRegex.compile("\\s$name\\s*=\\s*([\"'])(.*?)\\1").find(it)?.groupValues?.get(2)
        }

        // Tags are stripped and entities decoded by the platform's HTML parser, then the result is
        // trimmed.
        private fun plain(html: String): String =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

        private fun mimeType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
            "xhtml", "xht" -> "application/xhtml+xml"
            "html", "htm" -> "text/html"
            "css" -> "text/css"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "svg" -> "image/svg+xml"
            "ttf" -> "font/ttf"
            "otf" -> "font/otf"
            "woff" -> "font/woff"
            "woff2" -> "font/woff2"
            "js" -> "application/javascript"
            else -> "application/octet-stream"
        }

        /** Opens the EPUB file [file]; the caller closes the session. */
        fun open(file: File): EpubDirectSession {
            // If reading the package fails, the zip is closed before the error is rethrown, since
            // no session exists to close it.
            val archive = ZipEpubArchive(file)
            return runCatching { EpubDirectSession(archive, file.absolutePath) }
                .getOrElse { archive.close(); throw it }
        }
    }
}
