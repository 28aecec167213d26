/*
 * Stores the reader's animated chapter-title templates and records which one is applied. save is
 * the single write path: it validates the JSON, gives a blank name a placeholder, stamps
 * updatedAt, writes `<id>.json` and rewrites the index without any older row of the same id. apply
 * wraps the template together with the entry's splitRule and heightFactor in one JSON object in
 * active.json and writes the id to active_id. delete removes both of those files when the deleted
 * entry is the applied one.
 */
package io.legado.app.help.config

import io.legado.app.utils.GSON
import io.legado.app.utils.externalFiles
import io.legado.app.utils.fromJsonObject
import org.json.JSONObject
import splitties.init.appCtx
import java.util.UUID

/**
 * The reader's animated chapter-title templates (Lottie JSON): `<id>.json` beside an index under
 * externalFiles/advancedTitle; the applied one is written to active.json with its split rule and
 * height factor for the reader.
 */
object AdvancedTitlePackageManager {

    data class Entry(
        val id: String,
        val name: String,
        val splitRule: AdvancedTitleConfig.SplitRule = AdvancedTitleConfig.SplitRule.NONE,
        val heightFactor: Int = 100,
        val updatedAt: Long = 0L,
    )

    private val dir get() = appCtx.externalFiles.resolve("advancedTitle")
    private val indexFile get() = dir.resolve("index.json")
    private val activeIdFile get() = dir.resolve("active_id")
    val activeFile get() = dir.resolve("active.json")

    fun entries(): List<Entry> = loadIndex().sortedByDescending { it.updatedAt }

    private fun loadIndex(): List<Entry> =
        GSON.fromJsonObject<Array<Entry>>(indexFile.takeIf { it.isFile }?.readText()).getOrNull()?.toList().orEmpty()

    fun readTemplate(entry: Entry): String = dir.resolve("${entry.id}.json").readText()

    /** Throws with the reason when [json] is no Lottie document. */
    fun validateEditableJson(json: String) {
        val doc = JSONObject(json)
        require(doc.optJSONArray("layers") != null) { "不是 Lottie 动画: 缺少 layers" }
        // optInt reads a missing w or h as 0, so a document without a size fails here just like
        // one with a zero size.
        require(doc.optInt("w") > 0 && doc.optInt("h") > 0) { "不是 Lottie 动画: 缺少宽高" }
    }

    fun importEntry(name: String, bytes: ByteArray): Entry {
        val json = bytes.toString(Charsets.UTF_8)
        validateEditableJson(json)
        return addOrUpdate(name, json)
    }

    /**
     * Every call makes a new random id, so importing the same file twice keeps two templates; new
     * entries start with split rule NONE and height factor 100.
     */
    fun addOrUpdate(name: String, json: String): Entry = save(Entry(UUID.randomUUID().toString(), name), json)

    /**
     * Keeps old's id, so the edit overwrites its file and its index row. The reader sees the new
     * split rule and height factor only after apply, because active.json holds its own copy.
     */
    fun addOrUpdate(
        name: String,
        json: String,
        old: Entry,
        splitRule: AdvancedTitleConfig.SplitRule,
        heightFactor: Int
    ): Entry = save(old.copy(name = name, splitRule = splitRule, heightFactor = heightFactor), json)

    @Synchronized
    private fun save(entry: Entry, json: String): Entry {
        validateEditableJson(json)
        val saved = entry.copy(name = entry.name.trim().ifBlank { "未命名" }, updatedAt = System.currentTimeMillis())
        dir.mkdirs()
        dir.resolve("${saved.id}.json").writeText(json)
        indexFile.writeText(GSON.toJson(loadIndex().filter { it.id != saved.id } + saved))
        return saved
    }

    @Synchronized
    fun delete(entry: Entry) {
        dir.resolve("${entry.id}.json").delete()
        indexFile.writeText(GSON.toJson(loadIndex().filter { it.id != entry.id }))
        if (activeId() == entry.id) {
            activeIdFile.delete()
            activeFile.delete()
        }
    }

    fun activeId(): String? = activeIdFile.takeIf { it.isFile }?.readText()

    fun apply(entry: Entry) {
        val active = JSONObject()
            .put("splitRule", entry.splitRule.name)
            .put("heightFactor", entry.heightFactor)
            .put("template", JSONObject(readTemplate(entry)))
        dir.mkdirs()
        activeFile.writeText(active.toString())
        activeIdFile.writeText(entry.id)
    }
}
