/*
 * Returns a callback that calls closeSpeakerPicker on the given actions when invoked.
 */
package io.legado.app.ui.book.read.config

internal fun CloseSpeakerPickerAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.closeSpeakerPicker()
}
