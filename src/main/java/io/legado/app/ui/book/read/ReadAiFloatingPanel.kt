/*
 * Hosts a Compose chat panel inside a FrameLayout over the reader and runs one AI request at a
 * time. submitQuestion appends the user message and an empty assistant message to the current
 * ReadAiSession and saves it. It then builds a context from the current chapter and matched
 * world-book entries and launches runAskChat on the main scope. The streaming callbacks
 * (renderCurrentSession, upsertStatus, upsertThinkingStatus) write into that pending answer
 * through requestAnswer and requestSessionId. Sessions and messages are plain mutable objects, so
 * each change the UI must show increments the version state, which Panel reads to recompose.
 * History, new chat, delete and clear go through ReadAiSession's file store, and stop a request
 * whose session they remove.
 */
package io.legado.app.ui.book.read

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.help.ai.AiAgentStateStore
import io.legado.app.help.ai.AiMemoryContext
import io.legado.app.help.ai.AiSkill
import io.legado.app.help.ai.AiTaskKeepAlive
import io.legado.app.help.config.AppConfig
import io.legado.app.model.ReadBook
import io.legado.app.ui.main.ai.AiChatMessage
import io.legado.app.ui.main.ai.AiWorldBookConfig
import io.legado.app.ui.main.ai.compose.AiComposeStyle
import io.legado.app.ui.main.ai.compose.AiProcessStepType
import io.legado.app.ui.main.ai.compose.AiProcessStepUi
import io.legado.app.ui.main.ai.compose.aiComposeStyle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The reader's floating AI assistant: questions about the book are answered with the chapter being
 * read in the model's context, streamed with their status lines; the book's chats are kept
 * (history: open, delete, clear all). Its window picks the model, world books, abilities (web
 * search, the reading tools), MCP servers and skills of its requests.
 */
class ReadAiFloatingPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Runs the request coroutine on the main thread, so its finally block can touch Compose state
     * and the session directly.
     */
    private val scope = MainScope()
    private var bookUrl = ""
    /**
     * The chat on screen; its messages list is changed in place, so those changes reach Compose
     * only through version.
     */
    private var session = ReadAiSession()
    private var job: Job? = null
    /**
     * Id of the session the running request belongs to; callbacks with another id are ignored, and
     * nulling it before a stop keeps the finally block from saving a removed session.
     */
    private var requestSessionId: String? = null
    /**
     * The assistant message the running request fills; null when idle, so renderCurrentSession and
     * the status methods then change no message.
     */
    private var requestAnswer: ReadAiMessage? = null
    /**
     * Full text streamed so far, set from outside and copied into the pending answer by
     * renderCurrentSession; reset to empty at each submit.
     */
    var streamingAssistantContent = ""
    var showingHistory by mutableStateOf(false)
        private set
    private var fullscreen by mutableStateOf(false)
    private var requesting by mutableStateOf(false)
    /**
     * Read by Panel; each mutation of the plain session objects increments it to force
     * recomposition.
     */
    private var version by mutableIntStateOf(0)
    private var sessions by mutableStateOf(listOf<ReadAiSession>())
    /**
     * The choices of this window, kept in insertion order; they live only in these fields and are
     * not saved with the session.
     */
    val windowMcpServerIds = linkedSetOf<String>()
    private val windowSkillNames = linkedSetOf<String>()
    private val windowWorldBookIds = linkedSetOf<String>()
    /**
     * Web search starts off and the reading tools start on until the ability dialog changes them.
     */
    private var enableSearch = false
    private var enableReadTools = true
    /**
     * The raw Y of the touch and the panel's translation at ACTION_DOWN, which each ACTION_MOVE
     * measures from.
     */
    private var dragStartY = 0f
    private var dragStartTranslation = 0f
    /**
     * Formats history timestamps as month-day hour:minute in the device locale.
     */
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    private val composeView = ComposeView(context)

    init {
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        composeView.setContent { Panel(remember { aiComposeStyle(context) }) }
        // Pads the bottom by the keyboard height so the content sits above the IME; the insets are
        // returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
            insets
        }
    }

    /** Opens the panel on the book's latest chat (a new one when it has none). */
    fun show(bookUrl: String) {
        // Only a change of book reloads the session; showing the same book again keeps the chat on
        // screen, including one not yet saved.
        if (this.bookUrl != bookUrl) {
            this.bookUrl = bookUrl
            // ofBook sorts latest first, so firstOrNull is the most recently updated chat; a new
            // session lives only in memory until its first question saves it.
            session = ReadAiSession.ofBook(bookUrl).firstOrNull() ?: ReadAiSession(bookUrl = bookUrl)
        }
        showingHistory = false
        isVisible = true
        version++
    }

    fun close() {
        isVisible = false
    }

    /** Asks [text] in the current chat; false when it is blank or an answer is still coming. */
    fun submitQuestion(text: String): Boolean {
        val question = text.trim()
        val book = ReadBook.book
        // Refuses blank text, a second question while one runs, and the case with no open book;
        // the caller clears its input only when this returns true.
        if (question.isEmpty() || requesting || book == null) return false
        val chapter = ReadBook.curTextChapter
        val current = session
        // History is taken before the new messages are added and skips failed answers, so the
        // request gets earlier turns plus the question appended at launch, never the empty answer.
        val history = current.messages.filter { !it.error }.map { AiChatMessage(it.role, it.content) }
        // The first question also names the chat, cut to 20 characters.
        if (current.messages.isEmpty()) current.title = question.take(20)
        current.chapterTitle = chapter?.title.orEmpty()
        current.messages += ReadAiMessage(role = "user", content = question)
        // The empty assistant message is added now so its row shows the pending ellipsis while
        // streaming fills it.
        val answer = ReadAiMessage(role = "assistant").also { current.messages += it }
        current.updatedAt = System.currentTimeMillis()
        // Saved before the request, so the question is kept even if the answer fails.
        ReadAiSession.save(current)
        // Entries are matched against the question plus the chapter title, only from books chosen
        // in this window; each becomes 【title】content on its own line.
        val lore = AiWorldBookConfig.matchEntries(
            AiWorldBookConfig.all().filter { it.id in windowWorldBookIds }, question + "\n" + current.chapterTitle
        ).joinToString("\n") { "【${it.title}】${it.content}" }
        // The context gives the book's name and author, the chapter title with at most 8000
        // characters of its text, and any matched world setting.
        val memory = AiMemoryContext(buildString {
            append("用户正在阅读《${book.name}》（${book.author}）")
            if (chapter != null) append("，当前章节「${chapter.title}」。本章正文：\n").append(chapter.text.take(8000))
            if (lore.isNotBlank()) append("\n世界设定：\n").append(lore)
        })
        // The callback state is set before launching so the first streamed chunk finds the right
        // answer and session.
        streamingAssistantContent = ""
        requestSessionId = current.id
        requestAnswer = answer
        requesting = true
        version++
        val keepAliveId = "read_ai_${current.id}"
        // Keep-alive and agent state are keyed by the session and are finished in the finally
        // block on every outcome.
        AiTaskKeepAlive.start(keepAliveId, current.title)
        val run = AiAgentStateStore.start(current.id)
        job = scope.launch {
            try {
                // runAskChat's result replaces whatever was streamed into content.
                answer.content = runAskChat(history + AiChatMessage("user", question), run, memory, keepAliveId, current.id)
            } catch (e: CancellationException) {
                // A stop appends a stopped status line and keeps the partial text that
                // renderCurrentSession wrote.
                answer.statuses += context.getString(R.string.read_ai_stopped)
            } catch (e: Exception) {
                // A failed answer is marked error and keeps its partial text, or else shows the
                // exception message; error answers are left out of later history.
                answer.error = true
                answer.content = answer.content.ifEmpty { e.message ?: e.toString() }
            } finally {
                AiTaskKeepAlive.finish(keepAliveId)
                AiAgentStateStore.finish(current.id)
                // Clearing requesting and requestAnswer makes late callbacks change no message.
                requesting = false
                requestAnswer = null
                current.updatedAt = System.currentTimeMillis()
                // Skips the save when delete or clear nulled requestSessionId, so a removed
                // session is not written back.
                if (requestSessionId == current.id) ReadAiSession.save(current)
                version++
            }
        }
        return true
    }

    /** The answer of the current request, as streamed so far. */
    fun renderCurrentSession() {
        // Copies the whole streamed text, not a delta, into the pending answer.
        requestAnswer?.content = streamingAssistantContent
        version++
    }

    fun upsertThinkingStatus(sessionId: String, text: String) {
        if (sessionId != requestSessionId) return
        // Each thinking update replaces the previous text instead of appending.
        requestAnswer?.reasoning = text
        version++
    }

    fun upsertStatus(sessionId: String, status: String) {
        val answer = requestAnswer?.takeIf { sessionId == requestSessionId } ?: return
        // Blank statuses and repeats of the last line are dropped; A, A, B gives A, B.
        if (status.isNotBlank() && answer.statuses.lastOrNull() != status) answer.statuses += status
        version++
    }

    fun stopAnswer() {
        // The cancelled coroutine goes through the CancellationException branch and then the
        // finally block.
        job?.cancel()
    }

    fun startNewChat() {
        // The old session is still saved by the stopped request's finally block, because
        // requestSessionId stays set.
        if (requesting) stopAnswer()
        session = ReadAiSession(bookUrl = bookUrl)
        showingHistory = false
        version++
    }

    fun toggleFullscreen() {
        fullscreen = !fullscreen
        // Clears any drag offset so the panel starts at its own place in the new size.
        composeView.translationY = 0f
    }

    fun toggleHistory() {
        // Reloads from the file on each toggle, so the list shows the latest saved state.
        sessions = ReadAiSession.ofBook(bookUrl)
        showingHistory = !showingHistory
    }

    fun openHistorySession(id: String) {
        // An unknown id leaves the current chat on screen; a found session is a fresh object read
        // from the file.
        ReadAiSession.ofBook(bookUrl).firstOrNull { it.id == id }?.let { session = it }
        showingHistory = false
        version++
    }

    fun deleteSession(id: String) {
        // Nulling the id before stopping keeps the cancelled request from saving the deleted
        // session back.
        if (id == requestSessionId) {
            requestSessionId = null
            stopAnswer()
        }
        ReadAiSession.delete(id)
        // Deleting the chat on screen replaces it with a new empty one.
        if (session.id == id) session = ReadAiSession(bookUrl = bookUrl)
        sessions = ReadAiSession.ofBook(bookUrl)
        version++
    }

    fun confirmClearHistory() {
        AlertDialog.Builder(context)
            .setTitle(R.string.read_ai_clear_history)
            .setMessage(R.string.read_ai_clear_history_msg)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (ReadAiSession.ofBook(bookUrl).any { it.id == requestSessionId }) {
                    requestSessionId = null
                    stopAnswer()
                }
                ReadAiSession.clear(bookUrl)
                session = ReadAiSession(bookUrl = bookUrl)
                sessions = emptyList()
                version++
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Moves the panel up or down by the drag of its title; it can't go above its place. */
    fun handleDrag(event: MotionEvent): Boolean {
        // Translation is the start offset plus the finger travel, clamped from 0 to 80% of the
        // height; height 1000, start 0 and a 900 drag down gives 800.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.rawY
                dragStartTranslation = composeView.translationY
            }
            MotionEvent.ACTION_MOVE -> composeView.translationY =
                (dragStartTranslation + event.rawY - dragStartY).coerceIn(0f, height * 0.8f)
        }
        // Returning true keeps the whole gesture with the title.
        return true
    }

    /** Keeps the panel's input above the soft keyboard. */
    fun ensureAboveIme() {
        // Applies the current IME inset at once instead of waiting for the insets listener;
        // without root insets the padding becomes 0.
        val ime = ViewCompat.getRootWindowInsets(this)?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
        setPadding(0, 0, 0, ime)
    }

    fun selectModel() {
        val models = AppConfig.aiModelConfigs
        // Entry 0 follows the chat model, so model i is at index i + 1.
        val labels = listOf(context.getString(R.string.read_ai_follow_chat_model)) + models.map { it.displayName() }
        // indexOfFirst gives -1 when nothing matches, including a null id, and + 1 then selects
        // the follow entry; picking entry 0 stores null.
        AlertDialog.Builder(context)
            .setTitle(R.string.ai_select_model)
            .setSingleChoiceItems(labels.toTypedArray(), models.indexOfFirst { it.id == AppConfig.aiAskModelId } + 1) { dialog, which ->
                AppConfig.aiAskModelId = if (which == 0) null else models[which - 1].id
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The checked array changes in place while the dialog is open and reaches onDone only on OK;
     * callers build a fresh array each time, so cancel leaves their state as it was.
     */
    private fun multiChoice(title: Int, labels: List<String>, checked: BooleanArray, onDone: (BooleanArray) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMultiChoiceItems(labels.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.ok) { _, _ -> onDone(checked) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showReadAiWorldBookDialog() {
        // Only enabled books are listed; on OK the set is rebuilt from this list, so ids of books
        // not listed are dropped.
        val books = AiWorldBookConfig.all().filter { it.enabled }
        multiChoice(R.string.read_ai_world_books, books.map { it.name }, BooleanArray(books.size) { books[it].id in windowWorldBookIds }) { c ->
            windowWorldBookIds.clear()
            books.filterIndexed { i, _ -> c[i] }.forEach { windowWorldBookIds += it.id }
        }
    }

    fun showWindowAbilityDialog() {
        val labels = listOf(context.getString(R.string.ai_web_search), context.getString(R.string.read_ai_read_tools))
        // Index 0 is web search and index 1 the reading tools, matching the labels' order.
        multiChoice(R.string.read_ai_abilities, labels, booleanArrayOf(enableSearch, enableReadTools)) { c ->
            enableSearch = c[0]
            enableReadTools = c[1]
        }
    }

    fun showWindowMcpDialog() {
        // Only enabled servers are listed, and the set is rebuilt from them on OK, like the
        // world-book choice.
        val servers = AppConfig.aiMcpServers.filter { it.enabled }
        multiChoice(R.string.ai_mcp_servers, servers.map { it.name }, BooleanArray(servers.size) { servers[it].id in windowMcpServerIds }) { c ->
            windowMcpServerIds.clear()
            servers.filterIndexed { i, _ -> c[i] }.forEach { windowMcpServerIds += it.id }
        }
    }

    fun showWindowSkillDialog() {
        // Skills are chosen by name, and every configured skill is listed.
        val skills = AppConfig.aiSkills
        multiChoice(R.string.ai_skills, skills.map { it.name }, BooleanArray(skills.size) { skills[it].name in windowSkillNames }) { c ->
            windowSkillNames.clear()
            skills.filterIndexed { i, _ -> c[i] }.forEach { windowSkillNames += it.name }
        }
    }

    /**
     * Resolves the chosen names against the current config, so a skill that was removed drops out.
     */
    fun activeWindowSkills(): List<AiSkill> = AppConfig.aiSkills.filter { it.name in windowSkillNames }

    /** Whether the request offers the reading tools (the ability dialog's choice). */
    val readToolsEnabled: Boolean get() = enableReadTools

    val searchEnabled: Boolean get() = enableSearch

    private fun showMore() {
        val actions = listOf(
            ReadAiMenuAction(context.getString(R.string.read_ai_world_books), ::showReadAiWorldBookDialog),
            ReadAiMenuAction(context.getString(R.string.read_ai_abilities), ::showWindowAbilityDialog),
            ReadAiMenuAction(context.getString(R.string.ai_mcp_servers), ::showWindowMcpDialog),
            ReadAiMenuAction(context.getString(R.string.ai_skills), ::showWindowSkillDialog),
        )
        AlertDialog.Builder(context)
            .setItems(actions.map { it.title }.toTypedArray()) { _, which -> actions[which].invoke() }
            .show()
    }

    /**
     * A running request is cancelled through the same catch and finally path as a stop.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
    }

    /** The chat as rows: each answer's status lines and thinking ahead of its text. */
    private fun messageItems(): List<ReadAiMessageItem> = session.messages.flatMap { m ->
        val steps = buildList {
            // Thinking becomes one step whose subtitle is the last line of the trimmed reasoning
            // and whose body is the full text.
            if (m.reasoning.isNotBlank()) add(
                AiProcessStepUi("${m.id}:think", AiProcessStepType.Thinking, "思考", m.reasoning.trim().lines().last(), m.reasoning.trim(),
                    pending = false, success = true, collapsed = true)
            )
            // Each status becomes a step keyed by message id and index, such as id:s0 and id:s1,
            // so keys stay stable as lines are appended.
            m.statuses.forEachIndexed { i, s ->
                add(AiProcessStepUi("${m.id}:s$i", AiProcessStepType.Tool, s, "", "", pending = false, success = true, collapsed = true))
            }
        }
        // A Process row comes before its Message row only when the message has steps; the Message
        // row holds a shallow copy of the message.
        listOfNotNull(
            steps.takeIf { it.isNotEmpty() }?.let { ReadAiMessageItem.Process("${m.id}:process", it) },
            ReadAiMessageItem.Message(m.copy()),
        )
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @SuppressLint("ClickableViewAccessibility")
    @Composable
    private fun Panel(style: AiComposeStyle) {
        // Reading version subscribes Panel to it, so each increment recomposes the panel and
        // rereads session.
        @Suppress("UNUSED_EXPRESSION") version
        val colors = style.colors
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // Takes 60% of the height, or all of it in fullscreen.
            Surface(
                Modifier.fillMaxWidth().fillMaxHeight(if (fullscreen) 1f else 0.6f),
                shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp),
                color = colors.background,
            ) {
                Column(Modifier.padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The title doubles as the drag handle; an untitled chat shows the default
                        // title.
                        Text(
                            session.title.ifBlank { context.getString(R.string.read_ai_title) }, color = colors.primaryText,
                            fontSize = 15.sp, maxLines = 1,
                            modifier = Modifier.weight(1f).pointerInteropFilter { handleDrag(it) }.padding(8.dp)
                        )
                        // One text button per label and action; the fullscreen entry swaps its
                        // label with the mode.
                        listOf(
                            R.string.read_ai_history to ::toggleHistory,
                            R.string.ai_new_chat to ::startNewChat,
                            (if (fullscreen) R.string.read_ai_window else R.string.read_ai_fullscreen) to ::toggleFullscreen,
                            R.string.read_ai_model to ::selectModel,
                            R.string.read_ai_more to ::showMore,
                            R.string.close to ::close,
                        ).forEach { (label, action) ->
                            Text(context.getString(label), color = colors.accent, fontSize = 12.sp,
                                modifier = Modifier.clickable(onClick = action).padding(8.dp))
                        }
                    }
                    if (showingHistory) History(style) else Chat(style)
                }
            }
        }
    }

    @Composable
    private fun History(style: AiComposeStyle) {
        // Shows the list loaded by toggleHistory or deleteSession; nothing is read from the file
        // here.
        val list = sessions
        val content = ReadAiHistoryItemContent(list, ::openHistorySession, style, ::deleteSession, timeFormat)
        Column {
            LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(list.size, key = ReadAiHistoryItemsKey({ (it as ReadAiSession).id }, list),
                    contentType = ReadAiHistoryItemsContentType(ReadAiHistoryItemsDefaultKey, list)) { content(this, it) }
            }
            // The clear button appears only when there is history to clear.
            if (list.isEmpty()) Text(context.getString(R.string.read_ai_no_history), color = style.colors.secondaryText, modifier = Modifier.padding(12.dp))
            else TextButton(onClick = ::confirmClearHistory) { Text(context.getString(R.string.read_ai_clear_history), color = style.colors.accent) }
        }
    }

    @Composable
    private fun androidx.compose.foundation.layout.ColumnScope.Chat(style: AiComposeStyle) {
        // Rows are rebuilt from the session's messages at every recomposition.
        val items = messageItems()
        val rows = ItemContent(items, requesting, items.filterIsInstance<ReadAiMessageItem.Message>().map { it.message }, style, fullscreen)
        val listState = rememberLazyListState()
        // the latest row in view as the answer streams
        LaunchedEffect(items.size, version) { if (items.isNotEmpty()) listState.scrollToItem(items.lastIndex) }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by their ids, such as id:process for a step group, so streaming
            // updates keep their positions.
            items(items.size, key = { items[it].id }, contentType = ItemContentTypeProvider(NullItemKey, items)) { rows(this, it) }
        }
        // The input survives recomposition and is cleared only when submitQuestion accepts it.
        var input by remember { mutableStateOf("") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                input, { input = it }, Modifier.weight(1f).onFocusChanged { if (it.isFocused) ensureAboveIme() },
                placeholder = { Text(context.getString(R.string.read_ai_hint)) }, maxLines = 4,
            )
            // While a request runs, the send button becomes a stop button.
            if (requesting) TextButton(onClick = ::stopAnswer) { Text(context.getString(R.string.read_ai_stop), color = style.colors.accent) }
            else TextButton(onClick = { if (submitQuestion(input)) input = "" }) { Text(context.getString(R.string.read_ai_send), color = style.colors.accent) }
        }
    }
}

/** A chat message: the user's on the right, the assistant's on the left ("…" while it is awaited). */
@Composable
internal fun ReadAiMessageRow(message: ReadAiMessage, pending: Boolean, style: AiComposeStyle, fullscreen: Boolean) {
    // Any role other than user is laid out as an assistant message.
    val user = message.role == "user"
    val colors = style.colors
    Box(Modifier.fillMaxWidth(), contentAlignment = if (user) Alignment.CenterEnd else Alignment.CenterStart) {
        // Bubbles are capped at 300dp wide, or 640dp in fullscreen.
        Surface(
            shape = RoundedCornerShape(style.metrics.cardRadius),
            color = if (user) colors.userBubble else colors.cardSurface,
            modifier = Modifier.widthIn(max = if (fullscreen) 640.dp else 300.dp),
        ) {
            // The ellipsis shows only while pending with no text yet; error answers use the error
            // colour.
            Text(
                if (pending && message.content.isEmpty()) "…" else message.content,
                color = if (message.error) colors.errorText else colors.primaryText, fontSize = 14.sp,
                modifier = Modifier.padding(10.dp)
            )
        }
    }
}

/** An answer's thinking and status lines, one a row. */
@Composable
internal fun ReadAiProcessRow(steps: List<AiProcessStepUi>, style: AiComposeStyle, fullscreen: Boolean) {
    // Each step is one line: the title alone, or title：subtitle when it has a subtitle, cut to one
    // line.
    Column(Modifier.fillMaxWidth().padding(horizontal = if (fullscreen) 12.dp else 4.dp)) {
        steps.forEach { step ->
            Text(
                if (step.subtitle.isBlank()) step.title else "${step.title}：${step.subtitle}",
                color = style.colors.secondaryText, fontSize = 11.sp, maxLines = 1
            )
        }
    }
}
