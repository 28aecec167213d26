/*
 * Renders one row of the speech engine list inside a lazy list. It looks up the group at the given
 * index, finds its HTTP TTS entry and checks whether the current route selects it. It then builds
 * the row's callbacks, each forwarding to the shared SpeakEngineDialogActions, and passes
 * everything to EngineGroupRow. The lists, route, colors and actions are fixed at construction.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

class SpeakEngineItemContent constructor(
    private val items: List<SpeechVoiceEngineGroup>,
    private val httpTtsList: List<HttpTTS>,
    private val currentRoute: SpeechRoute,
    private val colors: SpeakEngineColors,
    private val actions: SpeakEngineDialogActions
) {
    @Composable
    operator fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
    ) {
        // items[index] throws when index is out of bounds, so the lazy list must be sized from the
        // same list passed in here.
        val group: SpeechVoiceEngineGroup = items[index]
        // A null result leaves the edit, delete and config callbacks below null.
        val httpTts: HttpTTS? = httpTtsForGroup(group, httpTtsList)
        val selected: Boolean = routeMatchesGroup(currentRoute, group)
        // Each callback is remembered and recreated only when actions or its target change
        val onOpen = remember(actions, group) { { actions.selectGroup(group) } }
        // Login only for a group with a login URL; edit, delete and config only for an HTTP TTS.
        val onLogin: (() -> Unit)? =
            if (!group.loginUrl.isNullOrBlank()) remember(actions, group) { LoginAction(actions, group) } else null
        val onEdit: (() -> Unit)? =
            httpTts?.let { remember(actions, it) { EditHttpTtsAction(actions, it) } }
        val onDelete: (() -> Unit)? =
            httpTts?.let { remember(actions, it) { DeleteHttpTtsAction(actions, it) } }
        val onConfig: (() -> Unit)? =
            httpTts?.let { remember(actions, it) { { actions.configHttpTts(it) } } }
        // Unlike the optional callbacks, speakers and detail are always supplied.
        val onSpeakers = remember(actions, group) { OpenSpeakerPickerAction(actions, group) }
        val onDetail = remember(actions, group) { { actions.openEngineDetail(group) } }
        // Arguments are positional, so swapping two of the nullable lambdas would still compile
        // but wire the wrong action.
        EngineGroupRow(
            group,
            selected,
            colors,
            onOpen,
            onLogin,
            onEdit,
            onDelete,
            onConfig,
            onSpeakers,
            onDetail,
        )
    }
}
