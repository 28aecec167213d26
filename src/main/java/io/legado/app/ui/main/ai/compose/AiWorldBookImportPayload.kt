/*
 * Pairs a Long id with the raw string of an import payload.
 */
package io.legado.app.ui.main.ai.compose

internal data class AiWorldBookImportPayload(
    val id: Long,
    val raw: String
)
