package io.legado.app.ui.book.read.config

/**
 * Takes no argument; only the callback that opens the picker takes a group.
 */
private fun CloseSpeakerPickerAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.closeSpeakerPicker()
}
