/*
 * Adapts a per-model content-type function to an index-based one by looking the model up in items.
 */
package io.legado.app.ui.config

import io.legado.app.ui.main.ai.AiModelConfig

class AiModelManageTabContentTypeAt(
    private val contentType: (AiModelConfig) -> Any?,
    private val items: List<AiModelConfig>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
