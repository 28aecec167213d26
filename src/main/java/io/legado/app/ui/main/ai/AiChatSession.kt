package io.legado.app.ui.main.ai

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/**
 * A saved conversation: with the model alone, or with the companion [companionId]. [selectedVariants]
 * maps a variant group to the reply shown of it.
 */
data class AiChatSession(
    val id: String = UUID.randomUUID().toString(),
    var title: String = "",
    val companionId: String? = null,
    val messages: MutableList<AiChatMessage> = mutableListOf(),
    val selectedVariants: MutableMap<String, Int> = mutableMapOf(),
    var updatedAt: Long = System.currentTimeMillis(),
) {
    companion object {
        private val dir get() = File(appCtx.filesDir, "ai_chat/sessions").apply { mkdirs() }

        fun load(id: String): AiChatSession? =
            GSON.fromJsonObject<AiChatSession>(File(dir, "$id.json").takeIf { it.exists() }?.readText()).getOrNull()

        /** All sessions, newest first. */
        fun all(): List<AiChatSession> = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .mapNotNull { GSON.fromJsonObject<AiChatSession>(it.readText()).getOrNull() }
            .sortedByDescending { it.updatedAt }

        fun delete(id: String) {
            File(dir, "$id.json").delete()
        }
    }

    fun save() {
        updatedAt = System.currentTimeMillis()
        File(dir, "$id.json").writeText(GSON.toJson(this))
    }
}
