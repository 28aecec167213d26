/*
 * Callback that toggles one companion by passing its id to onToggleCompanion.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiChatCompanionConfig

internal class CompanionToggleAction(
    private val onToggleCompanion: ((String) -> Unit),
    private val companion: AiChatCompanionConfig
) : () -> Unit {
    override fun invoke() {
        onToggleCompanion(companion.id)
    }
}
