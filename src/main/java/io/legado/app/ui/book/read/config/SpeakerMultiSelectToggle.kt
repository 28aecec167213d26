/*
 * Click handler that adds one speaker key to, or removes it from, a shared set of selected keys.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.runtime.MutableState

internal class SpeakerMultiSelectToggle(
    private val exists: Boolean,
    private val selected: Boolean,
    private val key: String,
    private val selectedKeys: MutableState<Set<String>>
) : () -> Unit {

    override fun invoke() {
        // Keys that already exist are locked, so clicking them leaves the selection unchanged.
        if (exists) return
        // Assigns a new set so the state sees the change. For example, with {a} and key b not
        // selected, the result is {a, b}.
        selectedKeys.value =
            if (selected) selectedKeys.value - key else selectedKeys.value + key
    }

}
