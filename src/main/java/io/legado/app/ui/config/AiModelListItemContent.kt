/*
 * Renders the list row at an index: looks up the model, marks it checked when its id equals
 * currentModelId, and gives AiModelItem a remembered click object.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.legado.app.ui.main.ai.AiModelConfig
import io.legado.app.ui.widget.compose.AppDialogStyle

class AiModelListItemContent(
    private val items: List<AiModelConfig>,
    private val currentModelId: String?,
    private val style: AppDialogStyle,
    private val onModelClick: (AiModelConfig) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        val checked = (model.id == currentModelId)
        // Keyed on both callback and model, so the same click object survives recompositions until
        // either changes.
        val onClick = remember(onModelClick, model) {
            AiModelItemClick(onModelClick, model)
        }
        AiModelItem(
            model,
            checked,
            style,
            onClick
        )
    }
}
