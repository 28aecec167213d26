/*
 * Acts as the cleanup result of a disposable effect, where disposing detaches the message and
 * requesting observers from the view model's LiveData.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Observer
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.ui.main.ai.AiChatViewModel

class AiChatObserverDisposable(
    private val viewModel: AiChatViewModel,
    private val messageObserver: Observer<List<AiChatMessage>>,
    private val requestingObserver: Observer<Boolean>
) : DisposableEffectResult {
    /**
     * Removal only works for the same observer instances that were registered earlier.
     */
    override fun dispose() {
        viewModel.messagesLiveData.removeObserver(messageObserver)
        viewModel.requestingLiveData.removeObserver(requestingObserver)
    }
}
