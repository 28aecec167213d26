/*
 * Keeps the reader's tip templates on disk and chooses which one the reader uses. Each template's
 * JSON lives in its own file named by its id, and index.json lists the entries; every change reads
 * that whole list and writes it back. apply copies the chosen template's text into
 * AdvancedTipConfig.activeFile, records the id in active_id and clears AdvancedTipConfig's cached
 * parse, so the next draw reads the new file. The built-in entry is never stored: entries puts it
 * first, its text comes from a constant, and addOrUpdate and delete leave it alone.
 */
package io.legado.app.help.config

import io.legado.app.utils.GSON
import io.legado.app.utils.externalFiles
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/**
 * The reader's tip templates (JSON, see [AdvancedTipConfig.parse]): kept as `<id>.json` beside an
 * index under externalFiles/advancedTip; the applied one is copied to [AdvancedTipConfig.activeFile].
 */
class AdvancedTipPackageManager(
    private val dir: File = appCtx.externalFiles.resolve("advancedTip")
) {

    data class Entry(val id: String, val name: String, val updatedAt: Long = 0L)

    private val indexFile get() = dir.resolve("index.json")
    private val activeIdFile get() = dir.resolve("active_id")

    fun builtinEntry() = Entry(BUILTIN_ID, "内置提示")

    fun entries(): List<Entry> = listOf(builtinEntry()) + loadIndex().sortedByDescending { it.updatedAt }

    /**
     * A missing or unparsable index gives an empty list instead of an error.
     */
    private fun loadIndex(): List<Entry> =
        GSON.fromJsonObject<Array<Entry>>(indexFile.takeIf { it.isFile }?.readText()).getOrNull()?.toList().orEmpty()

    private fun saveIndex(list: List<Entry>) {
        dir.mkdirs()
        indexFile.writeText(GSON.toJson(list))
    }

    fun readTemplate(entry: Entry): String =
        if (entry.id == BUILTIN_ID) BUILTIN_TEMPLATE else dir.resolve("${entry.id}.json").readText()

    /** Throws with the reason when [json] is no tip template. */
    fun validateEditableJson(json: String) {
        AdvancedTipConfig.parse(json)
    }

    /** Stores [json] under [name]; replaces [old] when given (the built-in one is never replaced). */
    @Synchronized
    fun addOrUpdate(name: String, json: String, old: Entry? = null): Entry {
        validateEditableJson(json)
        // Editing the built-in entry gets a fresh random id, so the edit is saved as a new
        // template and the built-in one stays as it is.
        val id = old?.id?.takeIf { it != BUILTIN_ID } ?: UUID.randomUUID().toString()
        val entry = Entry(id, name.trim().ifBlank { "未命名" }, System.currentTimeMillis())
        dir.mkdirs()
        dir.resolve("$id.json").writeText(json)
        // Any row with this id is dropped before the new one is appended, so an edit replaces its
        // row instead of adding a second one; the new updatedAt sorts it first in entries.
        saveIndex(loadIndex().filter { it.id != id } + entry)
        return entry
    }

    @Synchronized
    fun delete(entry: Entry) {
        if (entry.id == BUILTIN_ID) return
        dir.resolve("${entry.id}.json").delete()
        saveIndex(loadIndex().filter { it.id != entry.id })
        // When the deleted template is the applied one, its active copy and the cached parse go
        // too, so the reader stops drawing it.
        if (activeId() == entry.id) {
            activeIdFile.delete()
            AdvancedTipConfig.activeFile.delete()
            AdvancedTipConfig.clear()
        }
    }

    fun activeId(): String? = activeIdFile.takeIf { it.isFile }?.readText()

    fun apply(entry: Entry) {
        val json = readTemplate(entry)
        dir.mkdirs()
        AdvancedTipConfig.activeFile.writeText(json)
        activeIdFile.writeText(entry.id)
        AdvancedTipConfig.clear()
    }

    companion object {
        const val BUILTIN_ID = "builtin"

        /** A page number that fades in at the bottom right. */
        private val BUILTIN_TEMPLATE = """{"footer_right":{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":120,"h":40,""" +
                """"layers":[{"ty":4,"nm":"dot","ip":0,"op":30,"st":0,"ks":{"o":{"a":1,"k":[{"t":0,"s":[0]},{"t":30,"s":[100]}]},""" +
                """"p":{"a":0,"k":[100,20]},"a":{"a":0,"k":[0,0]},"s":{"a":0,"k":[100,100]},"r":{"a":0,"k":0}},""" +
                """"shapes":[{"ty":"el","p":{"a":0,"k":[0,0]},"s":{"a":0,"k":[12,12]}},{"ty":"fl","c":{"a":0,"k":[0.4,0.4,0.4,1]},"o":{"a":0,"k":100}}]}]}}"""
    }
}
