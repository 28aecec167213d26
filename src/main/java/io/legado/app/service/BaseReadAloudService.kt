package io.legado.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import io.legado.app.R
import io.legado.app.help.ai.AiReadAloudRoleService
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.ReadAloudSpeechPlan
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.page.entities.TextChapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Reads the open book aloud from a chapter position, cue by cue (title and paragraphs), turning
 * the reader's pages as it goes and going on with the next chapter; the sleep timer stops it.
 * Commands come as intents ([play], [pause], [resume], [stop], [setTimer], [seek]); what it reads
 * is published in [state] for the reader's player panel. How a cue becomes sound is the
 * subclass's.
 */
abstract class BaseReadAloudService : Service(), CoroutineScope by MainScope() {

    /** The panel's view of read-aloud: the chapter's cues, the one spoken, a message, the timer. */
    data class State(
        val running: Boolean = false,
        val paused: Boolean = false,
        val chapterTitle: String = "",
        val cues: List<ReadAloudSpeechPlan.Cue> = emptyList(),
        val cueIndex: Int = -1,
        val message: String? = null,
        val timerMinute: Int = 0,
    )

    /** Set while paused when the place changed: resuming then starts again from the new place. */
    var pageChanged = false
    protected var textChapter: TextChapter? = null
    protected var speechPlan: ReadAloudSpeechPlan? = null
    protected var nowSpeak = 0
    private var sessionId = 0L
    private var newReadAloudJob: Job? = null
    private var timerJob: Job? = null

    /** The floating window shown outside the reader while reading aloud (the floating-ball setting). */
    var floatingView: View? = null
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> newReadAloud(intent.getIntExtra(EXTRA_POS, ReadBook.durChapterPos), true)
            ACTION_SEEK -> newReadAloud(intent.getIntExtra(EXTRA_POS, 0), !_state.value.paused)
            ACTION_PAUSE -> pauseReadAloud()
            ACTION_RESUME -> resumeReadAloud()
            ACTION_TIMER -> setTimer(intent.getIntExtra(EXTRA_MINUTE, 0))
            ACTION_STOP -> stopSelf()
            ACTION_FLOATING -> upFloatingWindow(intent.getBooleanExtra(EXTRA_SHOW, false))
        }
        return START_NOT_STICKY
    }

    /**
     * Starts reading the current chapter at [startPos] once the reader has laid it out; [play]
     * false only takes the new place (paused), to be read on resume.
     */
    private fun newReadAloud(startPos: Int, play: Boolean) {
        val session = ++sessionId
        newReadAloudJob?.cancel()
        newReadAloudJob = launch {
            try {
                val book = ReadBook.book ?: return@launch stopSelf()
                var chapter = ReadBook.curTextChapter
                while (chapter == null || chapter.position != ReadBook.durChapterIndex) {
                    val pageIndex = ReadBook.durPageIndex
                    if (chapter == null) NewReadAloudTextChapterLoading(this@BaseReadAloudService, pageIndex, startPos)()
                    else NewReadAloudPageLoading(this@BaseReadAloudService, pageIndex, startPos)()
                    delay(50)
                    chapter = ReadBook.curTextChapter
                }
                var plan = ReadAloudSpeechPlan.build(chapter)
                if (AppConfig.aiReadAloudRoleEnabled) {
                    val roleResult = AiReadAloudRoleService.ensureChapterRoles(book, chapter)
                    if (roleResult.error.isNotBlank()) {
                        return@launch NewReadAloudBlocked(this@BaseReadAloudService, roleResult, ReadBook.durPageIndex, startPos)()
                    }
                    plan = AiReadAloudRoleService.applyToPlan(plan, book, chapter, roleResult.segments)
                }
                textChapter = chapter
                speechPlan = plan
                NewReadAloudAssignments(plan, chapter)()
                nowSpeak = plan.cueIndexAt(startPos)
                _state.value = State(true, !play, chapter.title, plan.cues, nowSpeak, null, _state.value.timerMinute)
                NewReadAloudPageChanged(this@BaseReadAloudService, session, book.bookUrl, chapter, play)()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                NewReadAloudErrorHandler()(e)
            }
        }
    }

    /**
     * Shows the floating window when [show], the floating-ball setting is on and the app may draw
     * over others; a tap on it opens the read-aloud panel. Else removes it.
     */
    private fun upFloatingWindow(show: Boolean) {
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        if (!show || !AppConfig.readAloudFloatingBall || Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            floatingView?.let { windowManager.removeView(it) }
            floatingView = null
            return
        }
        if (floatingView != null) return
        val view = TextView(this).apply {
            setText(R.string.read_aloud)
            contentDescription = getString(R.string.read_aloud_floating_window)
            setPadding(32, 32, 32, 32)
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC333333.toInt())
            setOnClickListener { OnCreateFloatingPanel(this@BaseReadAloudService)() }
        }
        val type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        windowManager.addView(view, params)
        floatingView = view
    }

    /** Opens the reader (brought to the front) with its read-aloud panel shown. */
    fun openReadAloudPanelFromFloatingWindow() {
        upFloatingWindow(false)
        startActivity(
            Intent(this, ReadBookActivity::class.java)
                .putExtra("bookUrl", ReadBook.book?.bookUrl)
                .putExtra(EXTRA_READ_ALOUD_PANEL, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }

    /** The start at [startPos] waits: its chapter or page is not there yet ([msg] tells why). */
    fun markReadAloudStartUnavailable(pageIndex: Int, startPos: Int, msg: String) {
        _state.value = _state.value.copy(running = true, message = msg)
    }

    /** The start at [startPos] can't go on: the multi-role step failed ([msg] tells why). */
    fun markReadAloudStartBlocked(pageIndex: Int, startPos: Int, msg: String) {
        _state.value = _state.value.copy(running = true, paused = true, message = msg)
    }

    /** Whether [sessionId] is still the latest start and its book and chapter are the ones read. */
    fun isActiveSession(sessionId: Long, bookUrl: String, textChapter: TextChapter?): Boolean =
        sessionId == this.sessionId && ReadBook.book?.bookUrl == bookUrl && textChapter === this.textChapter

    /** Speaks the plan from [nowSpeak]. */
    abstract fun play()

    protected abstract fun pauseReadAloud()

    protected abstract fun resumePlayer()

    private fun resumeReadAloud() {
        if (pageChanged) play() else resumePlayer()
        upPaused(false)
    }

    protected fun upPaused(paused: Boolean) {
        _state.value = _state.value.copy(paused = paused)
    }

    /** The cue [index] is being spoken: the panel marks it and the reader shows its page. */
    protected fun upSpeakCue(index: Int) {
        val plan = speechPlan ?: return
        val cue = plan.cues.getOrNull(index) ?: return
        nowSpeak = index
        _state.value = _state.value.copy(cueIndex = index)
        val chapter = textChapter ?: return
        if (ReadBook.curTextChapter === chapter) {
            val page = chapter.getPageIndexByCharIndex(cue.chapterPosition)
            if (page != ReadBook.durPageIndex) ReadBook.setPageIndex(page)
        }
    }

    /** The chapter was read to its end: go on with the next one, or stop after the last. */
    protected fun nextChapter() {
        if (ReadBook.moveToNextChapter()) newReadAloud(0, true) else stopSelf()
    }

    private fun setTimer(minute: Int) {
        timerJob?.cancel()
        _state.value = _state.value.copy(timerMinute = minute)
        if (minute <= 0) return
        timerJob = launch {
            var left = minute
            while (left > 0) {
                delay(60_000)
                left--
                _state.value = _state.value.copy(timerMinute = left)
            }
            stopSelf()
        }
    }

    override fun onDestroy() {
        upFloatingWindow(false)
        super.onDestroy()
        sessionId++
        cancel()
        _state.value = State()
    }

    companion object {
        const val ACTION_PLAY = "play"
        const val ACTION_SEEK = "seek"
        const val ACTION_PAUSE = "pause"
        const val ACTION_RESUME = "resume"
        const val ACTION_TIMER = "setTimer"
        const val ACTION_STOP = "stop"
        const val ACTION_FLOATING = "floating"
        private const val EXTRA_SHOW = "show"
        /** Asks the reader to show its read-aloud panel. */
        const val EXTRA_READ_ALOUD_PANEL = "readAloudPanel"
        private const val EXTRA_POS = "chapterPos"
        private const val EXTRA_MINUTE = "minute"

        private val _state = MutableStateFlow(State())
        val state: StateFlow<State> get() = _state

        private fun command(context: Context, action: String, extras: Intent.() -> Unit = {}) {
            context.startService(Intent(context, HttpReadAloudService::class.java).setAction(action).apply(extras))
        }

        /** Reads the open book aloud from [chapterPos] of its current chapter. */
        fun play(context: Context, chapterPos: Int) = command(context, ACTION_PLAY) { putExtra(EXTRA_POS, chapterPos) }

        fun seek(context: Context, chapterPos: Int) = command(context, ACTION_SEEK) { putExtra(EXTRA_POS, chapterPos) }

        fun pause(context: Context) = command(context, ACTION_PAUSE)

        fun resume(context: Context) = command(context, ACTION_RESUME)

        fun setTimer(context: Context, minute: Int) = command(context, ACTION_TIMER) { putExtra(EXTRA_MINUTE, minute) }

        /** The reader went to the back ([show]) or came to the front: the floating window shows or goes. */
        fun upFloatingWindow(context: Context, show: Boolean) {
            if (_state.value.running) command(context, ACTION_FLOATING) { putExtra(EXTRA_SHOW, show) }
        }

        fun stop(context: Context) {
            if (_state.value.running) command(context, ACTION_STOP)
        }
    }
}
