/*
 * Draws one companion row and, below it, that companion's session list, which is loaded only while
 * the companion is the expanded one. Selection and expansion come from comparing the companion's
 * id with ids passed in by the caller. Beyond the loaded list and remembered lambdas, this
 * composable keeps no state of its own. Taps go back through onToggleCompanion, and long presses
 * dismiss first before running the optional action.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import io.legado.app.ui.main.ai.AiChatCompanionConfig
import io.legado.app.ui.main.ai.AiChatSession

// One companion entry of the drawer list; its sessions unfold below it while it is expanded.
@Composable
internal fun LazyItemScope.AiCompanionItemContent(
    items: List<AiChatCompanionConfig>,
    index: Int,
    expandedCompanionId: String?,
    sessionRefreshKey: String?,
    loadCompanionSessions: (String) -> List<AiChatSession>,
    currentCompanionId: String?,
    style: AiComposeStyle,
    onToggleCompanion: (AiChatCompanionConfig) -> Unit,
    actions: AiChatScreenActions,
    onDismiss: () -> Unit,
    currentSessionId: String?
) {
    val config = items[index]
    val isExpanded = config.id == expandedCompanionId
    // The list is reloaded whenever the companion, its expanded flag or sessionRefreshKey changes,
    // so changing the key forces a reload while the row stays open.
    val companionSessions = remember(
        config.id,
        isExpanded,
        sessionRefreshKey
    ) {
        // A collapsed row gets an empty list, so loadCompanionSessions is never called for it.
        if (isExpanded) loadCompanionSessions(config.id) else emptyList()
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val companionSelected = config.id == currentCompanionId
        // Remembered so the click lambda stays the same object across recompositions while the
        // callback and config are unchanged.
        val companionTapAction = remember(onToggleCompanion, config) {
            { onToggleCompanion(config) }
        }
        // This is null when no long-press action is provided, leaving the drawer item with no
        // long-click handler.
        val companionLongClickAction = actions.onCompanionLongPress?.let { onLongPress ->
            remember(onDismiss, onLongPress, config) {
                {
                    // The drawer is dismissed before the long-press action receives this config.
                    onDismiss()
                    onLongPress(config)
                }
            }
        }
        AiCompanionDrawerItem(
            config = config,
            selected = companionSelected,
            expanded = isExpanded,
            style = style,
            onClick = companionTapAction,
            onLongClick = companionLongClickAction
        )
        // Collapsing is quicker than expanding: a 130 ms shrink with a 90 ms fade, against a 170
        // ms expand with a 110 ms fade, both anchored to the top edge.
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically(
                expandFrom = Alignment.Top,
                animationSpec = tween(
                    durationMillis = 170,
                    easing = LinearOutSlowInEasing
                )
            ) + fadeIn(animationSpec = tween(110)),
            exit = shrinkVertically(
                shrinkTowards = Alignment.Top,
                animationSpec = tween(
                    durationMillis = 130,
                    easing = FastOutLinearInEasing
                )
            ) + fadeOut(animationSpec = tween(90))
        ) {
            // Passes the current session and companion ids through so the list can mark which
            // entry is active.
            AiCompanionSessionsContent(
                companionSessions = companionSessions,
                currentSessionId = currentSessionId,
                style = style,
                actions = actions,
                config = config,
                onDismiss = onDismiss,
                currentCompanionId = currentCompanionId
            )
        }
    }
}
