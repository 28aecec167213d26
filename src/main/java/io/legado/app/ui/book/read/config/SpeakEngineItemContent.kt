package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

import kotlin.jvm.functions.Function4

/**
 * Content for one lazy-list row, called once per index; it builds the row's callbacks and then
 * draws the engine group at that index.
 */
class SpeakEngineItemContent constructor(
    private val items: List<SpeechVoiceEngineGroup>,
    private val httpTtsList: List<HttpTTS>,
    private val currentRoute: SpeechRoute,
    private val colors: SpeakEngineColors,
    private val actions: SpeakEngineDialogActions
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        // Bits 6 of $changed describe the item scope. If they are zero, the composer is asked: 4
        // means changed, 2 means unchanged.
        if ((`$changed` and 6) == 0) `$dirty` = `$dirty` or 
                if (`$composer`.changed(`$this$items`)
                ) 4
                else 2
        // Bits 48 do the same for index: 32 means changed, 16 means unchanged.
        if ((`$changed` and 48) == 0) `$dirty` = `$dirty` or if (`$composer`.changed(
                    index
                )
            ) 32 else 16
        // When the masked flags equal 146, nothing has changed and the body is skipped, unless the
        // composer forces it to run.
        if (`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) traceEventStart(
                802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // index must lie within items, or this throws.
            val group: SpeechVoiceEngineGroup = items[index]
            `$composer`.startReplaceGroup(1549429491)
            val httpTts: HttpTTS? = httpTtsForGroup(group, httpTtsList)
            val selected: Boolean = routeMatchesGroup(currentRoute, group)

            // Each callback is remembered and recreated only when actions or its target change
            var rememberedOpen = `$composer`.rememberedValue()
            // The eager `or` makes both changedInstance calls run every time, so each one reads
            // its own slot and later slots stay aligned.
            if (`$composer`.changedInstance(actions) or `$composer`.changedInstance(group) ||
                rememberedOpen === Composer.Empty
            ) {
                rememberedOpen = { actions.selectGroup(group) }
                `$composer`.updateRememberedValue(rememberedOpen)
            }
            val onOpen = rememberedOpen as () -> Unit

            // Each branch opens a replace group with a different key, so a remembered value cannot
            // be reused when the login URL appears or goes away.
            val onLogin: (() -> Unit)?
            if (!group.loginUrl.isNullOrBlank()) {
                `$composer`.startReplaceGroup(1549788098)
                var remembered = `$composer`.rememberedValue()
                if (`$composer`.changedInstance(actions) or `$composer`.changedInstance(group) ||
                    remembered === Composer.Empty
                ) {
                    remembered = { actions.loginGroup(group) }
                    `$composer`.updateRememberedValue(remembered)
                }
                onLogin = remembered as () -> Unit
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.startReplaceGroup(1549872790)
                `$composer`.endReplaceGroup()
                onLogin = null
            }

            val onEdit: (() -> Unit)?
            if (httpTts == null) {
                `$composer`.startReplaceGroup(1549975275)
                `$composer`.endReplaceGroup()
                onEdit = null
            } else {
                `$composer`.startReplaceGroup(1549975276)
                var remembered = `$composer`.rememberedValue()
                if (`$composer`.changedInstance(actions) or `$composer`.changedInstance(httpTts) ||
                    remembered === Composer.Empty
                ) {
                    remembered = { actions.editHttpTts(httpTts) }
                    `$composer`.updateRememberedValue(remembered)
                }
                onEdit = remembered as () -> Unit
                `$composer`.endReplaceGroup()
            }

            val onDelete: (() -> Unit)?
            if (httpTts == null) {
                `$composer`.startReplaceGroup(1550058572)
                `$composer`.endReplaceGroup()
                onDelete = null
            } else {
                `$composer`.startReplaceGroup(1550058573)
                var remembered = `$composer`.rememberedValue()
                if (`$composer`.changedInstance(actions) or `$composer`.changedInstance(httpTts) ||
                    remembered === Composer.Empty
                ) {
                    remembered = { actions.deleteHttpTts(httpTts) }
                    `$composer`.updateRememberedValue(remembered)
                }
                onDelete = remembered as () -> Unit
                `$composer`.endReplaceGroup()
            }

            // Both branches open a group here, and the single endReplaceGroup below closes
            // whichever one was started.
            var onConfig: (() -> Unit)? = null
            if (httpTts == null) {
                `$composer`.startReplaceGroup(1550140908)
            } else {
                `$composer`.startReplaceGroup(1550140909)
                var remembered = `$composer`.rememberedValue()
                if (`$composer`.changedInstance(actions) or `$composer`.changedInstance(httpTts) ||
                    remembered === Composer.Empty
                ) {
                    remembered = { actions.configHttpTts(httpTts) }
                    `$composer`.updateRememberedValue(remembered)
                }
                onConfig = remembered as () -> Unit
            }
            `$composer`.endReplaceGroup()

            // Passing 0 gives no stability hints, so EngineGroupRow compares every argument
            // itself.
            EngineGroupRow(
                group,
                selected,
                colors,
                onOpen,
                onLogin,
                onEdit,
                onDelete,
                onConfig,
                `$composer`,
                0
            )
            // Closes the group opened before the callbacks were built.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else `$composer`.skipToGroupEnd()
    }
}
