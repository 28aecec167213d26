/*
 * Builds the companion side drawer: a header with an add button, then a lazy list of companions
 * where at most one can be unfolded to show its sessions. AiCompanionDrawer holds the only local
 * state, the id of the unfolded companion, and passes it to each list item with a session loader
 * and the shared actions. AiCompanionDrawerItem draws one companion row with its selection tint
 * and fold arrow. AiCompanionSessionPanel lists one companion's sessions with new-chat, select and
 * optional delete buttons. Apart from the fold toggle, every choice leaves through callbacks.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.main.ai.AiChatCompanionConfig
import io.legado.app.ui.main.ai.AiChatSession

/** The companion's sessions below its drawer row. */
@Composable
internal fun AnimatedVisibilityScope.AiCompanionSessionsContent(
    companionSessions: List<AiChatSession>,
    currentSessionId: String?,
    style: AiComposeStyle,
    actions: AiChatScreenActions,
    config: AiChatCompanionConfig,
    onDismiss: () -> Unit,
    currentCompanionId: String?,
) {
    // Packs every argument into a CompanionSessionsContent and calls its invoke inside with, so
    // invoke runs with that object as receiver while this AnimatedVisibilityScope stays the outer
    // receiver.
    val content = CompanionSessionsContent(companionSessions, currentSessionId, style, actions, config, onDismiss, currentCompanionId)
    with(content) { invoke() }
}

/**
 * combinedClickable needs the experimental foundation opt-in; a null onLongClick leaves the row
 * with taps only.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AiCompanionDrawerItem(
    config: AiChatCompanionConfig,
    selected: Boolean,
    expanded: Boolean,
    style: AiComposeStyle,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
) {
    val colors = style.colors
    Row(
        Modifier.fillMaxWidth()
            .background(if (selected) colors.accentSoft else colors.cardSurface, RoundedCornerShape(style.metrics.chipRadius))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(config.name, color = colors.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        // The arrow only shows the expanded flag it is given; tapping the row changes nothing here
        // unless onClick updates that flag.
        Text(if (expanded) "▾" else "▸", color = colors.secondaryText)
    }
}

/** A companion's sessions: a new chat, then each session (the open one marked) with its delete. */
@Composable
internal fun AiCompanionSessionPanel(
    sessions: List<AiChatSession>,
    currentSessionId: String?,
    style: AiComposeStyle,
    onNewChat: () -> Unit,
    onSelectSession: (AiChatSession) -> Unit,
    onDeleteSession: ((AiChatSession) -> Unit)?,
) {
    val colors = style.colors
    Column(Modifier.fillMaxWidth().padding(start = 12.dp)) {
        TextButton(onClick = onNewChat) { Text("＋ 新对话", color = colors.accent, fontSize = 13.sp) }
        sessions.forEach { session ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { onSelectSession(session) }, modifier = Modifier.weight(1f)) {
                    // The open session gets a dot prefix, and a blank title falls back to the
                    // new-chat label, so an open session titled "  " shows as "● 新对话".
                    Text((if (session.id == currentSessionId) "● " else "") + session.title.ifBlank { "新对话" },
                        color = colors.primaryText, fontSize = 13.sp, maxLines = 1)
                }
                // Without a delete handler the row has no delete button at all.
                onDeleteSession?.let { delete ->
                    TextButton(onClick = { delete(session) }) { Text("删除", color = colors.secondaryText, fontSize = 12.sp) }
                }
            }
        }
    }
}

/** The drawer: the companions, each unfolding into its sessions, and the button that adds one. */
@Composable
internal fun AiCompanionDrawer(
    companions: List<AiChatCompanionConfig>,
    currentCompanionId: String?,
    currentSessionId: String?,
    sessionRefreshKey: String,
    width: Dp,
    style: AiComposeStyle,
    actions: AiChatScreenActions,
    onDismiss: () -> Unit,
) {
    // Starts unfolded on the current companion; remember has no key, so a later currentCompanionId
    // does not change the unfolded one while the drawer stays composed.
    var expandedCompanionId by remember { mutableStateOf(currentCompanionId) }
    Column(Modifier.width(width).fillMaxHeight().background(style.colors.drawerBackground).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("伙伴", color = style.colors.primaryText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f))
            // Closes the drawer first, then asks the host to add a companion.
            TextButton(onClick = { onDismiss(); actions.onAddCompanion() }) { Text("添加伙伴", color = style.colors.accent) }
        }
        LazyColumn {
            items(companions.size, key = CompanionItemKey({ it.id }, companions),
                contentType = CompanionItemContentType({ "companion" }, companions)) { index ->
                AiCompanionItemContent(
                    items = companions, index = index, expandedCompanionId = expandedCompanionId,
                    sessionRefreshKey = sessionRefreshKey,
                    loadCompanionSessions = { id -> AiChatSession.all().filter { it.companionId == id } },
                    currentCompanionId = currentCompanionId, style = style,
                    onToggleCompanion = { c -> expandedCompanionId = if (expandedCompanionId == c.id) null else c.id },
                    actions = actions, onDismiss = onDismiss, currentSessionId = currentSessionId,
                )
            }
        }
    }
}
