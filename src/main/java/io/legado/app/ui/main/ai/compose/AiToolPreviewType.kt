/*
 * Four preview kinds for AI tool output, one of them Generic.
 */
package io.legado.app.ui.main.ai.compose

internal enum class AiToolPreviewType {
    BookResults,
    WebResults,
    ImageResult,
    Generic
}
