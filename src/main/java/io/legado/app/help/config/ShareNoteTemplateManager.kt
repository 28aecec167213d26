/*
 * Keeps the templates for share-note images. Built-in entries take their HTML from a constant;
 * local ones are folders holding a meta file and an HTML page, listed newest first after the
 * built-ins. Edits, copies and imports all end in writeLocal, which may first copy a source folder
 * and then writes the page and the meta, so pictures beside the page come along. The active
 * template id and the render style are prefs strings: activeId falls back to the first built-in
 * when none is stored, and delete clears the id when it removes the active template.
 */
package io.legado.app.help.config

import io.legado.app.utils.FileUtils
import io.legado.app.utils.GSON
import io.legado.app.utils.compress.SafeZipExtractor
import io.legado.app.utils.compress.SafeZipLimits
import io.legado.app.utils.externalCache
import io.legado.app.utils.externalFiles
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.compress.ZipUtils
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Templates of the share-note (excerpt) image: an HTML page that the reader fills with the note
 * and renders to a picture. A local template is a folder with [META] and [HTML] (and its
 * pictures) under externalFiles/shareNoteTemplates; built-in ones live in the code.
 */
object ShareNoteTemplateManager {

    const val META = "meta.json"
    const val HTML = "index.html"
    private const val KEY_ACTIVE = "shareNoteTemplate"
    private const val KEY_STYLE = "shareNoteStyle"

    data class Meta(val id: String, val name: String, val updatedAt: Long = 0L)

    /**
     * A null dir marks a built-in template: readHtml then returns BUILTIN_HTML and delete removes
     * no files.
     */
    class Entry(val meta: Meta, val dir: File?) {
        val isBuiltin get() = dir == null
    }

    /** The colours the template is rendered in. */
    enum class ShareStyle { FOLLOW_READER, DAY, NIGHT }

    private val rootDir get() = appCtx.externalFiles.resolve("shareNoteTemplates")

    private val builtins = listOf(
        Entry(Meta("builtin_card", "简约卡片"), null)
    )

    /**
     * The page's render(p) fills the text and the source line from p.text and p.bookName through
     * textContent, so neither value is parsed as markup; a missing book name leaves the source
     * line empty.
     */
    private const val BUILTIN_HTML = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>简约卡片</title>
<style>body{margin:0;font-family:serif}.card{padding:32px}.text{font-size:18px;line-height:1.8}
.from{margin-top:24px;color:#888;text-align:right}</style></head>
<body><div class="card"><div class="text" id="text"></div><div class="from" id="from"></div></div>
<script>function render(p){document.getElementById('text').textContent=p.text||'';
document.getElementById('from').textContent=p.bookName?('——《'+p.bookName+'》'):'';}</script>
</body></html>"""

    /**
     * A pref that is unset or names no known style reads as FOLLOW_READER.
     */
    var shareStyle: ShareStyle
        get() = ShareStyle.entries.firstOrNull { it.name == appCtx.getPrefString(KEY_STYLE) }
            ?: ShareStyle.FOLLOW_READER
        set(value) = appCtx.putPrefString(KEY_STYLE, value.name)

    suspend fun loadEntries(): List<Entry> = withContext(Dispatchers.IO) {
        // Folders without a readable meta file are skipped. Sorting by updatedAt descending puts
        // the template saved last right after the built-ins.
        val local = rootDir.listFiles().orEmpty().filter { it.isDirectory }.mapNotNull { dir ->
            GSON.fromJsonObject<Meta>(dir.resolve(META).takeIf { it.isFile }?.readText()).getOrNull()
                ?.let { Entry(it, dir) }
        }.sortedByDescending { it.meta.updatedAt }
        builtins + local
    }

    fun readHtml(entry: Entry): String = entry.dir?.resolve(HTML)?.readText() ?: BUILTIN_HTML

    fun activeId(): String = appCtx.getPrefString(KEY_ACTIVE) ?: builtins.first().meta.id

    fun apply(entry: Entry) = appCtx.putPrefString(KEY_ACTIVE, entry.meta.id)

    /**
     * The match is non-greedy and '.' does not cross line breaks here, so only the first title is
     * taken, and a title split over lines gives null.
     */
    private fun titleOf(html: String) =
        Regex("<title>(.*?)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)?.trim()

    private fun checkHtml(html: String) {
        // Either marker, in any case, is enough: a bare "<body>…" fragment passes.
        if (!html.contains("<html", true) && !html.contains("<body", true)) throw IOException("不是 HTML 模板")
    }

    /**
     * When from is a different folder, all of its content, pictures included, is first copied over
     * rootDir/id; the HTML and meta written afterwards replace the copies of those two files.
     */
    private fun writeLocal(meta: Meta, html: String, from: File? = null): Entry {
        val dir = rootDir.resolve(meta.id)
        if (from != null && from != dir) from.copyRecursively(dir, true)
        dir.mkdirs()
        dir.resolve(HTML).writeText(html)
        dir.resolve(META).writeText(GSON.toJson(meta))
        return Entry(meta, dir)
    }

    /** Saves [text] (HTML) into [editing]; a new template when null, a local copy of a built-in one. */
    fun addOrUpdate(text: String, editing: Entry?): Entry {
        checkHtml(text)
        // The name comes from the page's non-blank title, else the edited template's name, else a
        // default.
        val name = titleOf(text)?.ifBlank { null } ?: editing?.meta?.name ?: "未命名模板"
        // A null or built-in editing gets a fresh UUID, so saving over a built-in creates a new
        // local template and leaves the built-in as it was. A local template keeps its id, so from
        // equals dir and nothing is copied.
        val id = editing?.takeUnless { it.isBuiltin }?.meta?.id ?: UUID.randomUUID().toString()
        // The new updatedAt moves the saved template to the top of the local list.
        return writeLocal(Meta(id, name, System.currentTimeMillis()), text, editing?.dir)
    }

    fun copyToLocal(entry: Entry): Entry {
        // A fresh id means the copy never shares a folder with its source.
        val meta = Meta(UUID.randomUUID().toString(), entry.meta.name + " 副本", System.currentTimeMillis())
        return writeLocal(meta, readHtml(entry), entry.dir)
    }

    fun delete(entry: Entry) {
        entry.dir?.let { FileUtils.delete(it, true) }
        // With the pref cleared, activeId falls back to the first built-in.
        if (activeId() == entry.meta.id) appCtx.putPrefString(KEY_ACTIVE, null)
    }

    fun importHtml(html: String): Entry = addOrUpdate(html, null)

    fun importZip(file: File): Entry {
        val staging = appCtx.externalCache.resolve("share_note_import_${System.nanoTime()}")
        try {
            SafeZipExtractor.extract(file, staging, SafeZipLimits(256, 8L shl 20, 32L shl 20, 200))
            // The shallowest index.html (by path length) wins, e.g. t/index.html over
            // t/a/index.html. Its parent folder becomes the template folder, so the pictures
            // beside it are kept.
            val html = staging.walkTopDown().filter { it.isFile && it.name == HTML }.minByOrNull { it.path.length }
                ?: throw IOException("模板包缺少 $HTML")
            val text = html.readText()
            checkHtml(text)
            // The name comes from the zip's meta file, else the page title, else the zip's file
            // name.
            val name = GSON.fromJsonObject<Meta>(html.parentFile!!.resolve(META).takeIf { it.isFile }?.readText())
                .getOrNull()?.name ?: titleOf(text) ?: file.nameWithoutExtension
            // Each import gets a new id, so importing one zip twice gives two templates.
            val meta = Meta(UUID.randomUUID().toString(), name, System.currentTimeMillis())
            return writeLocal(meta, text, html.parentFile)
        } finally {
            // The staging folder is removed whether the import succeeds or fails.
            FileUtils.delete(staging, true)
        }
    }

    fun exportZip(entry: Entry): File {
        // A built-in template is first written to a cleared scratch folder with its HTML and meta,
        // so its zip has the same layout as a local one.
        val src = entry.dir ?: appCtx.externalCache.resolve("share_note_export").apply {
            FileUtils.delete(this, true)
            mkdirs()
            resolve(HTML).writeText(BUILTIN_HTML)
            resolve(META).writeText(GSON.toJson(entry.meta))
        }
        val zip = appCtx.externalCache.resolve("${entry.meta.id}.zip")
        zip.delete()
        // Fails with IllegalStateException when zipping reports failure or leaves an empty file.
        check(ZipUtils.zipFile(src, zip) && zip.length() > 0) { "导出失败" }
        return zip
    }
}
