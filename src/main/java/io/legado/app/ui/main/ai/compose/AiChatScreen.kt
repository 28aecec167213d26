/*
 * Draws the AI chat in Compose: a header with the companion drawer button, title, model and menu,
 * then a message list laid out from the bottom, a status line and an input row. Messages, the
 * requesting flag and the status come from the view model's LiveData through observers that last
 * as long as the composable. toUiItem turns each message into a row: a reply is built from process
 * steps, its text and any generated images. Tapping a finished tool step opens a preview dialog.
 * The companion drawer slides in by a progress value that the header button, the scrim and a drag
 * gesture all settle.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.roundToInt
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Observer
import org.json.JSONArray
import org.json.JSONObject
import io.legado.app.ui.main.ai.AiChatCompanionConfig
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.ui.main.ai.AiChatSession
import io.legado.app.ui.main.ai.AiChatViewModel

/** The colours of the AI screens, in the order aiComposeStyle gives them. */
data class AiComposeColors(
    val accent: Color,
    val background: Color,
    val drawerBackground: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val cardSurface: Color,
    val requestBackground: Color,
    val accentSoft: Color,
    val sendButton: Color,
    val accentStrong: Color,
    val sendIcon: Color,
    val stroke: Color,
    val processBackground: Color,
    val requestBorder: Color,
    val userBubble: Color,
    val processBorder: Color,
    val errorText: Color,
)

/** What a tap on a process step shows: the tool's arguments and result, or the thinking. */
internal data class AiToolDisplayPayload(val type: AiToolPreviewType, val title: String, val content: String)

/** What the chat screen asks its host to do. */
class AiChatScreenActions(
    val onSend: (String) -> Boolean,
    val onRetry: (String) -> Unit,
    val onCancel: () -> Unit,
    val onDeleteFromHere: (String) -> Unit,
    val onSelectVariant: (String, Int) -> Unit,
    val onSpeakMessage: (String) -> Unit,
    val onToggleAutoSpeak: () -> Unit,
    val onNewChat: () -> Unit,
    val onOpenHistory: () -> Unit,
    val onShowModelSelector: () -> Unit,
    val onShowAgentMode: () -> Unit,
    val onShowWindowAbility: () -> Unit,
    val onOpenAiSettings: () -> Unit,
    val onOpenWorldBooks: () -> Unit,
    val onOpenImageGallery: () -> Unit,
    val onAddCompanion: () -> Unit,
    val onNewCompanionChat: ((String) -> Unit)?,
    val onSelectCompanionSession: ((String, String) -> Unit)?,
    val onSelectCompanion: ((String) -> Unit)?,
    val onSelectSession: ((String) -> Unit)?,
    val onCompanionLongPress: ((AiChatCompanionConfig) -> Unit)?,
    val onDeleteSession: ((AiChatSession) -> Unit)?,
)

/** The rows of the chat: a user bubble, or a reply with its thinking and tool steps before its text. */
fun AiChatMessage.toUiItem(variantIndex: Int, variantTotal: Int): AiChatUiItem {
    // User messages become a plain bubble. Every other role is treated as a reply.
    if (role == "user") return AiChatUiItem.User(id, content)
    // Inside this builder, the name steps still means the message's own tool steps, because the
    // local list comes into scope only after this statement. That is why the image lookup below
    // qualifies it with this@toUiItem.
    val steps = buildList {
        // The collapsed subtitle is the last line of the trimmed reasoning, so "plan\nsearch
        // first" shows "search first". The thinking step counts as pending only while there is no
        // text, no tool step and no error yet.
        if (reasoning.isNotBlank()) add(
            AiProcessStepUi("$id:think", AiProcessStepType.Thinking, "思考", reasoning.trim().lines().last(), reasoning.trim(),
                pending = content.isEmpty() && steps.isEmpty() && !error, success = true, collapsed = true)
        )
        // Step ids combine the message id and the position, such as "m1:tool0", so each step's
        // collapsed state stays keyed to it across redraws.
        steps.forEachIndexed { i, step ->
            add(AiProcessStepUi("$id:tool$i", AiProcessStepType.Tool, step.name, step.arguments,
                step.result, step.pending, step.success, collapsed = true))
        }
    }
    val parts = buildList {
        // When there is a process chain, it comes before the text.
        if (steps.isNotEmpty()) add(AiMessagePartUi.ProcessChain("$id:process", steps))
        // Empty text without an error is shown as pending.
        add(AiMessagePartUi.Text("$id:text", id, content, pending = content.isEmpty() && !error))
        // Images come only from finished, successful generateImage steps whose result is a JSON
        // object with an imageId. Results that fail to parse or lack that id are skipped.
        val images = this@toUiItem.steps.filter { it.name == "generateImage" && it.success && !it.pending }.mapNotNull { step ->
            runCatching { org.json.JSONObject(step.result) }.getOrNull()?.takeIf { it.has("imageId") }
                ?.let { AiImageResultUi(it.getString("imageId"), it.optString("path"), it.optString("prompt")) }
        }
        if (images.isNotEmpty()) add(AiMessagePartUi.Images("$id:images", images))
    }
    // The message id serves as both the row id and the id the row's actions act on.
    return AiChatUiItem.Assistant(id, id, parts, variantGroupId, variantIndex, variantTotal)
}

@Composable
fun AiChatScreen(
    viewModel: AiChatViewModel,
    title: String,
    modelName: String,
    autoSpeak: Boolean,
    companions: List<AiChatCompanionConfig>,
    style: AiComposeStyle,
    actions: AiChatScreenActions,
) {
    // When nothing matches, or the session has no companion, reply rows show no name label.
    val currentCompanion = companions.firstOrNull { it.id == viewModel.session.companionId }
    // Starts from the current LiveData value so the first frame isn't empty while waiting for the
    // observer to fire.
    var messages by remember { mutableStateOf(viewModel.messagesLiveData.value.orEmpty()) }
    var requesting by remember { mutableStateOf(false) }
    // observeForever isn't tied to a lifecycle, so these observers stay registered until they are
    // removed. The effect's result, built from the view model and both observers, runs when the
    // screen leaves composition or the view model changes.
    DisposableEffect(viewModel) {
        val messageObserver = Observer<List<AiChatMessage>> { messages = it }
        val requestingObserver = Observer<Boolean> { requesting = it }
        viewModel.messagesLiveData.observeForever(messageObserver)
        viewModel.requestingLiveData.observeForever(requestingObserver)
        AiChatObserverDisposable(viewModel, messageObserver, requestingObserver)
    }
    // The status line uses the same pattern with its own effect, which removes its observer on
    // dispose. It is empty until the first value arrives.
    val status by remember { viewModel.statusLiveData }.let { live ->
        val state = remember { mutableStateOf("") }
        DisposableEffect(live) {
            val o = Observer<String> { state.value = it }
            live.observeForever(o)
            onDispose { live.removeObserver(o) }
        }
        state
    }
    // newest first, for a list laid out from the bottom
    val displayItems = remember(messages) {
        messages.map { m ->
            val group = m.variantGroupId
            // A message without a variant group counts as 1 of 1. Otherwise its position in
            // viewModel.variants gives the index, with a missing id read as 0 and an empty group
            // as a total of 1. For example, the second of three variants becomes index 1 of total
            // 3.
            if (group == null) m.toUiItem(0, 1) else {
                val all = viewModel.variants(group)
                m.toUiItem(all.indexOfFirst { it.id == m.id }.coerceAtLeast(0), all.size.coerceAtLeast(1))
            }
        }.reversed()
    }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val stickToBottom = remember { mutableStateOf(true) }
    // Non-null while the tool preview dialog is open. Rows set it, and closing the dialog clears
    // it.
    val toolPreview = remember { mutableStateOf<AiToolDisplayPayload?>(null) }
    val processExpandSignal = remember { mutableIntStateOf(0) }
    var input by remember { mutableStateOf("") }
    var menuOpen by remember { mutableStateOf(false) }
    val colors = style.colors
    val drawer = remember { AiCompanionDrawerController() }
    BoxWithConstraints(Modifier.fillMaxSize()) {
    // The drawer takes 80 % of the width: in dp for its layout and in pixels for offsets and
    // drags. A 1080 px wide screen gives 864 px.
    val drawerWidth = maxWidth * 0.8f
    val drawerWidthPx = constraints.maxWidth * 0.8f
    Column(Modifier.fillMaxSize().background(colors.background)
        .pointerInput(drawerWidthPx, remember(drawerWidthPx) { AiDrawerGestureHandler(drawer, drawerWidthPx, coroutineScope, drawerWidthPx / 4) })) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Settling to 1 opens the drawer fully; settling to 0 closes it.
            TextButton(onClick = { drawer.settle(coroutineScope, 1f) }) { Text("伙伴", color = colors.accent) }
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.primaryText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
                // Tapping the model name opens the same selector as the menu entry.
                Text(modelName.ifBlank { "未选择模型" }, color = colors.accent, fontSize = 12.sp,
                    modifier = Modifier.clickable(onClick = actions.onShowModelSelector))
            }
            Box {
                TextButton(onClick = { menuOpen = true }) { Text("菜单", color = colors.accent) }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each entry closes the menu before running its action. The auto-speak label
                    // follows the current setting.
                    listOf(
                        "新对话" to actions.onNewChat,
                        "历史对话" to actions.onOpenHistory,
                        "选择模型" to actions.onShowModelSelector,
                        "智能体模式" to actions.onShowAgentMode,
                        "能力" to actions.onShowWindowAbility,
                        "世界书" to actions.onOpenWorldBooks,
                        "图库" to actions.onOpenImageGallery,
                        (if (autoSpeak) "关闭自动朗读" else "自动朗读") to actions.onToggleAutoSpeak,
                        "AI设置" to actions.onOpenAiSettings,
                    ).forEach { (label, action) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { menuOpen = false; action() })
                    }
                }
            }
        }
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Bubbles are capped at 82 % of the list's width.
            val bubbleMax = maxWidth * 0.82f
            if (displayItems.isEmpty()) {
                Text("有什么想聊的？", color = colors.secondaryText, modifier = Modifier.align(Alignment.Center))
            }
            // reverseLayout puts the first item at the bottom. That is why displayItems is
            // reversed, and why the spacer added first sits just above the input row.
            LazyColumn(Modifier.fillMaxSize(), state = listState, reverseLayout = true,
                verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { Spacer(Modifier.height(18.dp)) }
                val content = AiChatMessageItemContent(displayItems, currentCompanion, "", style, bubbleMax,
                    actions, coroutineScope, displayItems, stickToBottom, listState, toolPreview, processExpandSignal)
                items(
                    count = displayItems.size,
                    key = AiChatItemKey({ (it as AiChatUiItem).id }, displayItems),
                    contentType = AiChatItemContentType({ it!!::class.simpleName }, displayItems),
                ) { index -> content(this, index) }
            }
        }
        // The status line is hidden while the status is blank.
        if (status.isNotBlank()) {
            Text(status, color = colors.secondaryText, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
        Row(Modifier.fillMaxWidth().background(colors.requestBackground).padding(10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = input, onValueChange = { input = it }, modifier = Modifier.weight(1f),
                placeholder = { Text("输入消息") }, maxLines = 5)
            Surface(
                shape = RoundedCornerShape(style.metrics.chipRadius), color = colors.sendButton,
                modifier = Modifier.padding(start = 8.dp).clickable {
                    // While a request runs, the button cancels it. Otherwise the input is cleared
                    // only when onSend returns true, so a refused send keeps the text.
                    if (requesting) actions.onCancel() else if (actions.onSend(input)) input = ""
                },
            ) {
                Text(if (requesting) "停止" else "发送", color = colors.sendIcon,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp))
            }
        }
    }
    if (drawer.visible) {
        // The scrim darkens up to 30 % as progress rises, and a tap on it closes the drawer.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f * drawer.progress))
            .clickable { drawer.settle(coroutineScope, 0f) })
        // The offset maps progress 0 to a full drawer width off the left edge and 1 to the edge
        // itself. With an 864 px drawer, progress 0.5 shifts it by -432 px.
        Box(Modifier.offset { IntOffset(((drawer.progress - 1f) * drawerWidthPx).roundToInt(), 0) }) {
            // a new message list (a send, a switch, a deletion) reloads the sessions
            AiCompanionDrawer(companions, currentCompanion?.id, viewModel.session.id,
                "${viewModel.session.id}:${System.identityHashCode(messages)}", drawerWidth, style, actions) {
                // The trailing callback settles the drawer closed.
                drawer.settle(coroutineScope, 0f)
            }
        }
    }
    }
    // The dialog is shown while toolPreview holds a payload, and both ways of dismissing it clear
    // that payload.
    toolPreview.value?.let { payload ->
        AlertDialog(
            onDismissRequest = { toolPreview.value = null },
            confirmButton = { TextButton(onClick = { toolPreview.value = null }) { Text("关闭") } },
            title = { Text(payload.title) },
            text = {
                if (payload.type == AiToolPreviewType.WebResults) {
                    // Parsed once per payload. A missing results array gives an empty list, and
                    // missing fields read as empty strings.
                    val results = remember(payload) {
                        val array = JSONObject(payload.content).optJSONArray("results") ?: JSONArray()
                        (0 until array.length()).map { array.getJSONObject(it) }
                            .map { AiWebResultUi(it.optString("title"), it.optString("url"), it.optString("content")) }
                    }
                    val context = LocalContext.current
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        val content = WebResultItemContent(results, style, context)
                        items(results.size, key = WebResultKeyLookup({ it.url }, results),
                            contentType = WebResultTypeLookup(WebResultDefaultKey, results)) { content(this, it) }
                    }
                } else {
                    // Any other tool shows its arguments and result as plain text.
                    Text(payload.content)
                }
            },
        )
    }
}

/** One row: the user's bubble on the right, or the reply with its steps, text and actions on the left. */
@Composable
internal fun AiMessageRow(
    item: AiChatUiItem,
    currentCompanion: AiChatCompanionConfig?,
    userAvatar: String,
    style: AiComposeStyle,
    messageBubbleMaxWidth: androidx.compose.ui.unit.Dp,
    onSpeakMessage: (String) -> Unit,
    onOpenProcessToolPreview: (AiToolDisplayPayload) -> Unit,
    onRequestSmartScroll: () -> Unit,
    actions: AiChatScreenActions,
) {
    val colors = style.colors
    val shape = RoundedCornerShape(style.metrics.cardRadius)
    // The user bubble is right-aligned and capped at the bubble width. A reply shows the
    // companion's name above a bordered card, with a row of actions below it.
    when (item) {
        is AiChatUiItem.User -> Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.End) {
            Surface(shape = shape, color = colors.userBubble, modifier = Modifier.widthIn(max = messageBubbleMaxWidth)) {
                Text(item.content, color = colors.primaryText, fontSize = 15.sp, modifier = Modifier.padding(12.dp))
            }
        }
        is AiChatUiItem.Assistant -> Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            currentCompanion?.let { Text(it.name, color = colors.secondaryText, fontSize = 12.sp) }
            Surface(shape = shape, color = colors.cardSurface, border = BorderStroke(style.metrics.strokeWidth, colors.stroke),
                modifier = Modifier.widthIn(max = messageBubbleMaxWidth)) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    item.parts.forEach { part ->
                        when (part) {
                            is AiMessagePartUi.ProcessChain -> part.steps.forEach { step ->
                                var collapsed by remember(step.id) { mutableStateOf(step.collapsed) }
                                // Each step keeps its own collapsed flag, remembered by step id so
                                // it resets only for a new id. A tap flips the flag and asks for a
                                // smart scroll. A finished tool step also opens the preview.
                                Column(
                                    Modifier.fillMaxWidth().background(colors.processBackground, RoundedCornerShape(style.metrics.chipRadius))
                                        .clickable {
                                            collapsed = !collapsed
                                            onRequestSmartScroll()
                                            if (step.type == AiProcessStepType.Tool && !step.pending) onOpenProcessToolPreview(
                                                if (step.title == "webSearch" && step.success) {
                                                    AiToolDisplayPayload(AiToolPreviewType.WebResults, step.title, step.detail)
                                                } else {
                                                    AiToolDisplayPayload(AiToolPreviewType.Generic, step.title, "${step.subtitle}\n\n${step.detail}")
                                                }
                                            )
                                        }.padding(8.dp)
                                ) {
                                    // A pending step shows "…", a thinking step has no mark, and a
                                    // finished tool shows ✓ or ✗ depending on success.
                                    val mark = when {
                                        step.pending -> "…"
                                        step.type == AiProcessStepType.Thinking -> ""
                                        step.success -> " ✓"
                                        else -> " ✗"
                                    }
                                    Text(step.title + mark, color = colors.primaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                    // Collapsed, the step shows the one-line subtitle; expanded,
                                    // it shows the full detail.
                                    Text(if (collapsed) step.subtitle else step.detail, color = colors.secondaryText, fontSize = 12.sp,
                                        maxLines = if (collapsed) 1 else Int.MAX_VALUE, overflow = TextOverflow.Ellipsis)
                                }
                            }
                            is AiMessagePartUi.Text -> Text(if (part.pending) "…" else part.content, color = colors.primaryText, fontSize = 15.sp)
                            is AiMessagePartUi.Images -> {
                                val content = ImageResultItem(part.images, style, LocalContext.current) {}
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Keyed by image id, so each image keeps its cell when the
                                    // list changes.
                                    items(part.images.size, key = { part.images[it].imageId }) { content(this, it) }
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                val group = item.variantGroupId
                // The variant switcher appears only when the reply has alternatives. The arrows
                // pass the neighbouring index and leave range handling to the host.
                if (group != null && item.variantTotal > 1) {
                    ActionText("‹", colors.accent) { actions.onSelectVariant(group, item.variantIndex - 1) }
                    Text("${item.variantIndex + 1}/${item.variantTotal}", color = colors.secondaryText, fontSize = 12.sp)
                    ActionText("›", colors.accent) { actions.onSelectVariant(group, item.variantIndex + 1) }
                }
                // Speak, retry and delete all act on the primary message id.
                ActionText("朗读", colors.accent) { onSpeakMessage(item.primaryMessageId) }
                ActionText("重试", colors.accent) { actions.onRetry(item.primaryMessageId) }
                ActionText("删除", colors.accent) { actions.onDeleteFromHere(item.primaryMessageId) }
            }
        }
    }
}

@Composable
private fun ActionText(text: String, color: Color, onClick: () -> Unit) {
    // Small clickable text used for the row actions. The padding is inside the clickable area, so
    // it enlarges the touch target.
    Text(text, color = color, fontSize = 12.sp, modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 6.dp))
}
