package io.legado.app.ui.main.ai

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/**
 * A companion: a book character the user chats with, in sessions of its own. [bookKey] names the
 * book the character comes from.
 */
data class AiChatCompanionConfig(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val bookKey: String = "",
    val characterId: String = "",
    val description: String = "",
) {
    /** The part the model plays in a session with this companion. */
    fun systemPrompt(): String = "你是「$name」。" + description.takeIf { it.isNotBlank() }?.let { "人物设定：$it" }.orEmpty()

    companion object {
        private val file get() = File(appCtx.filesDir, "ai_chat/companions.json")

        fun all(): List<AiChatCompanionConfig> =
            GSON.fromJsonObject<List<AiChatCompanionConfig>>(file.takeIf { it.exists() }?.readText()).getOrNull().orEmpty()

        fun saveAll(list: List<AiChatCompanionConfig>) {
            file.parentFile?.mkdirs()
            file.writeText(GSON.toJson(list))
        }
    }
}
