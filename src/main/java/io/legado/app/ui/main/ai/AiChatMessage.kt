package io.legado.app.ui.main.ai

import java.util.UUID

/**
 * One message of a chat. An assistant reply keeps its thinking and the tool steps of its rounds;
 * replies to one question share [variantGroupId], so a retry adds an alternative.
 */
data class AiChatMessage(
    val role: String,
    var content: String = "",
    val id: String = UUID.randomUUID().toString(),
    var reasoning: String = "",
    var steps: MutableList<Step> = mutableListOf(),
    var variantGroupId: String? = null,
    var error: Boolean = false,
    val time: Long = System.currentTimeMillis(),
) {
    /** A tool call of the reply: its name, arguments and result. */
    data class Step(
        val name: String,
        val arguments: String,
        var result: String = "",
        var success: Boolean = false,
        var pending: Boolean = true,
    )
}
