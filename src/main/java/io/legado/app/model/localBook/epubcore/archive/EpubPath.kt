package io.legado.app.model.localBook.epubcore.archive

import java.net.URLDecoder

/** Paths of entries inside an EPUB package: '/'-separated, relative to the package root. */
object EpubPath {

    /** Unifies separators, drops a leading '/', and folds "." and ".." segments. */
    fun normalize(path: String): String {
        val out = ArrayList<String>()
        path.replace('\\', '/').split('/').forEach { segment ->
            when (segment) {
                "", "." -> Unit
                ".." -> if (out.isNotEmpty()) out.removeAt(out.size - 1)
                else -> out.add(segment)
            }
        }
        return out.joinToString("/")
    }

    /** The folder of [path], "" at the root. */
    fun parent(path: String): String = normalize(path).substringBeforeLast('/', "")

    /** Resolves the (percent-encoded) [href] against the folder of the entry [base]. */
    fun resolve(base: String, href: String): String {
        val decoded = runCatching { URLDecoder.decode(href.replace("+", "%2B"), "UTF-8") }
            .getOrDefault(href)
        if (decoded.startsWith("/")) return normalize(decoded)
        val folder = parent(base)
        return normalize(if (folder.isEmpty()) decoded else "$folder/$decoded")
    }
}
