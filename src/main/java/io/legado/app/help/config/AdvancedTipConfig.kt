package io.legado.app.help.config

import org.json.JSONObject
import splitties.init.appCtx
import io.legado.app.utils.externalFiles

/**
 * The applied tip template as the reader reads it: [rawDocument] gives a slot's Lottie JSON and
 * the ids of its image assets that carry no embedded picture (the reader generates those).
 */
object AdvancedTipConfig {

    class Document(val json: String, val fallbackAssets: Set<String>)

    val activeFile get() = appCtx.externalFiles.resolve("advancedTip").resolve("active.json")

    @Volatile
    private var documents: Map<AdvancedTipSlot, Document>? = null

    /** Parses a template: an object of slot keys, each a Lottie document with a "layers" array. */
    fun parse(json: String): Map<AdvancedTipSlot, Document> {
        val root = JSONObject(json)
        val unknown = root.keys().asSequence().filter { key -> AdvancedTipSlot.entries.none { it.key == key } }.toList()
        require(unknown.isEmpty()) { "未知的提示位置: ${unknown.joinToString()}" }
        val map = AdvancedTipSlot.entries.mapNotNull { slot ->
            val doc = root.optJSONObject(slot.key) ?: return@mapNotNull null
            require(doc.optJSONArray("layers") != null) { "${slot.key} 不是 Lottie 动画" }
            val assets = doc.optJSONArray("assets")
            val fallback = (0 until (assets?.length() ?: 0)).mapNotNull { i ->
                val asset = assets!!.getJSONObject(i)
                asset.optString("id").takeIf {
                    asset.has("w") && !asset.optString("p").startsWith("data:")
                }
            }.toSet()
            slot to Document(doc.toString(), fallback)
        }.toMap()
        require(map.isNotEmpty()) { "模板没有任何提示位置" }
        return map
    }

    fun rawDocument(slot: AdvancedTipSlot): Document? {
        val docs = documents ?: runCatching { parse(activeFile.readText()) }.getOrElse { emptyMap() }
            .also { documents = it }
        return docs[slot]
    }

    /** Drops the parsed template, so the next draw reads the newly applied one. */
    fun clear() {
        documents = null
    }
}
