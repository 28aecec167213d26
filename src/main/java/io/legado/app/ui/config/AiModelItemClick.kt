/*
 * Zero-argument click callback that hands its captured model to onModelClick when invoked.
 */
package io.legado.app.ui.config

import io.legado.app.ui.main.ai.AiModelConfig

internal class AiModelItemClick(
    private val onModelClick: (AiModelConfig) -> Unit,
    private val model: AiModelConfig
) : Function0<Unit> {
    override fun invoke() {
        onModelClick(model)
    }
}
