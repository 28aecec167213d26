/*
 * Runs a floating read-aloud player for the reader as an Android view holding one Compose tree
 * that mirrors the read-aloud service's state flow. User actions go out as calls on
 * BaseReadAloudService (play, seek, pause, resume, stop, timer) or as writes to AppConfig and the
 * AI role service, and the new state flows back through collectAsState to redraw the panel.
 * Sheets, dialogs, display mode and the folded capsule are MutableState fields on the view, so
 * public methods and composables flip the same switches. While folded, touch dispatch lets any
 * gesture starting outside the capsule's last reported bounds go past the panel. The top-level
 * composables draw single rows for the panel's lists, and centerCue scrolls a cue list near its
 * spoken cue.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.produceState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import io.legado.app.data.appDb
import io.legado.app.model.ReadBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.isVisible
import io.legado.app.R
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.ai.AiReadAloudRolePreviewSegment
import io.legado.app.help.ai.AiReadAloudRoleService
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.readaloud.role.ReadAloudRoleUnit
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.launch
import io.legado.app.service.BaseReadAloudService
import io.legado.app.ui.book.read.config.ReadAloudBgmManageActivity
import io.legado.app.ui.book.read.config.ReadAloudConfigDialog
import io.legado.app.ui.book.read.config.SpeakEngineDialog
import androidx.fragment.app.FragmentActivity
import kotlin.math.roundToInt
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.speech.SpeechVoiceCatalogRepository
import io.legado.app.ui.book.read.config.routeMatchesGroup

/**
 * The reader's read-aloud player: the chapter's cues as lyrics with the one spoken marked and
 * kept in the middle (a tap reads from that cue), a paragraph seek bar, the chapter sheet (a
 * chapter picked is read from its start), stop, pause or resume, the engine sheet (an engine
 * picked reads on from the cue spoken), the speech-engine chooser, the read-aloud settings, the
 * audio library, the sleep timer and collapse into a capsule that floats over the page.
 */
class ReadAloudPlayerPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** A cue as the lyric list shows it; [index] counts from 1. */
    class TextCueUi(val index: Int, val text: String, val chapterPosition: Int)

    /**
     * Display state handed to the lyric centring and scene scroll helpers; foregroundActive is
     * built from attachment and visibility, and currentCueIndex of -1 means no cue is marked.
     */
    class PlayerUiState(
        val foregroundActive: Boolean,
        val currentCueIndex: Int = -1,
        val sceneSegments: List<SceneSegmentUi> = emptyList(),
    )

    /** How the cues are shown: as lyrics, or as a scene of who speaks each line. */
    enum class DisplayMode { LYRIC, SCENE }

    /** A cue of the scene: its speaker (blank: the narrator) and the speaker's avatar. */
    class SceneSegmentUi(val index: Int, val text: String, val chapterPosition: Int, val characterName: String, val avatar: String)

    /** A character of the book as the characters sheet shows it: its name and the voice it reads with. */
    class CharacterPreviewUi(val id: Long, val name: String, val voice: String)

    /** A chapter of the chapter sheet. */
    class ChapterPreviewUi(val index: Int, val title: String, val current: Boolean)

    /** A speech engine of the engine sheet: [route] with no speaker; [current] when read-aloud uses it. */
    class TtsEngineUi(val key: String, val title: String, val subtitle: String, val route: SpeechRoute, val current: Boolean)

    /**
     * Each flag below is Compose state, so flipping it from a public method or a click redraws the
     * panel; each sheet or dialog is drawn over the panel only while its flag is set.
     */
    private val chapterSheetVisible = mutableStateOf(false)
    private val roleDetailVisible = mutableStateOf(false)
    private val displayMode = mutableStateOf(DisplayMode.LYRIC)
    private val charactersSheetVisible = mutableStateOf(false)
    /**
     * Segment whose speaker is being edited; a non-null value shows the edit dialog and null
     * closes it.
     */
    private val editingSegment = mutableStateOf<AiReadAloudRolePreviewSegment?>(null)
    private val engineSheetVisible = mutableStateOf(false)
    /**
     * Filled by refreshTtsEngineOptions; selectTtsEngine only accepts keys found here, which is
     * why the engine button refreshes before opening the sheet.
     */
    private val ttsEngines = mutableStateOf(emptyList<TtsEngineUi>())
    /**
     * Key an engine row writes when tapped; EngineSheet picks it up, clears it and selects that
     * engine.
     */
    private val pickerGroupKey = mutableStateOf("")
    /**
     * True while folded into the capsule; stop and close reset it so the panel opens expanded the
     * next time it shows.
     */
    private val collapsed = mutableStateOf(false)
    /**
     * Both coordinates are null until the capsule is first placed, and a null places it at the
     * bottom right corner.
     */
    private val capsulePosition = mutableStateOf(CapsulePositionState(null, null))
    /**
     * A plain RectF, not state: it is only read in dispatchTouchEvent and written by the capsule
     * on each layout.
     */
    private val capsuleBounds = RectF()

    /**
     * The whole UI is one ComposeView filling the panel; every redraw comes from the state fields
     * and the service's state flow.
     */
    init {
        addView(ComposeView(context).apply { setContent { PlayerContent() } })
    }

    /**
     * Stopping also unfolds and hides the panel, so showing it again opens the full player rather
     * than the capsule.
     */
    fun stopReadAloud() {
        BaseReadAloudService.stop(context)
        collapsed.value = false
        isVisible = false
    }

    /** The engine sheet's engines anew: the system TTS engines and the HTTP TTS engines, the one in use marked. */
    fun refreshTtsEngineOptions() {
        // Example: an engine value of "12" parses as a number and is taken as an HTTP engine id,
        // while any value that is not a whole number is taken as a system engine; the route built
        // here only serves to mark the matching group.
        val engine = AppConfig.ttsEngine.orEmpty()
        val current = SpeechRoute(if (engine.toLongOrNull() != null) SpeechRoute.TYPE_HTTP else SpeechRoute.TYPE_SYSTEM, engine)
        // Every group the voice catalogue returns, built from the context and the stored HTTP
        // engines, becomes one row, with current set by routeMatchesGroup against the route above.
        ttsEngines.value = SpeechVoiceCatalogRepository.allGroups(context, appDb.httpTTSDao.all).map {
            TtsEngineUi(it.id, it.title, it.subtitle, it.route, routeMatchesGroup(current, it))
        }
    }

    /** Reads with the engine [key] (its own voice) from now on: the cue spoken is read again with it. */
    fun selectTtsEngine(key: String) {
        // A key missing from the current list, such as one from a list rebuilt meanwhile, makes
        // the call do nothing.
        val engine = ttsEngines.value.firstOrNull { it.key == key } ?: return
        AppConfig.ttsEngine = engine.route.engineValue
        // The voice is cleared because a voice chosen for the previous engine would not belong to
        // the new one.
        AppConfig.ttsVoice = ""
        engineSheetVisible.value = false
        // Rebuilt so the check mark moves to the engine just chosen.
        refreshTtsEngineOptions()
        // Seeking to the spoken cue's own position makes the service start that cue again under
        // the new setting; when nothing is running, the choice waits for the next start.
        if (BaseReadAloudService.state.value.running) seekToChapterPosition(currentChapterPosition())
    }

    /** Where the capsule was put (its top left in the panel), kept while the panel lives. */
    fun updateCapsulePosition(x: Float, y: Float) {
        // Kept as state so the capsule's LaunchedEffect keyed on the position moves it; values are
        // px relative to the panel.
        capsulePosition.value = CapsulePositionState(x, y)
    }

    /** Where the capsule is drawn; while folded, only touches that start there are the panel's. */
    fun updateCapsuleBounds(bounds: RectF) {
        // Copied into the existing RectF rather than kept by reference, since the capsule builds a
        // new one on every layout.
        capsuleBounds.set(bounds)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While folded, a press outside the capsule returns false; by standard view dispatch the
        // panel then gets none of that gesture's later events and the touch goes on to views below
        // it. Only ACTION_DOWN is checked because the rest of a gesture follows its down.
        if (collapsed.value && ev.actionMasked == MotionEvent.ACTION_DOWN && !capsuleBounds.contains(ev.x, ev.y)) return false
        return super.dispatchTouchEvent(ev)
    }

    fun setTimer(minute: Int) {
        // Minutes go straight to the service; the timer button passes 0 to turn the timer off.
        BaseReadAloudService.setTimer(context, minute)
    }

    fun seekToChapterPosition(chapterPosition: Int) {
        // chapterPosition is the position within the chapter as the cues carry it, not a cue
        // index.
        BaseReadAloudService.seek(context, chapterPosition)
    }

    /** Reads from the cue at [progress] (0..1) of the chapter's cues. */
    fun seekToParagraphProgress(progress: Float) {
        val cues = BaseReadAloudService.state.value.cues
        // With no cues loaded there is nothing to map progress onto, so no seek happens.
        if (cues.isEmpty()) return
        // Example: with 11 cues lastIndex is 10, so progress 0.5 gives 5.0 and reads from cue 5,
        // and progress 0.04 gives 0.4, which rounds to cue 0. coerceIn keeps a progress outside
        // 0..1 on the first or last cue.
        seekToChapterPosition(cues[(progress * cues.lastIndex).roundToInt().coerceIn(0, cues.lastIndex)].chapterPosition)
    }

    /** The speech-engine chooser; the engine chosen reads from the next start. */
    private fun openSpeakEngine() {
        SpeakEngineDialog(context).show()
    }

    /** The read-aloud settings (speed, timer, floating ball, the prompts of AI read-aloud). */
    fun openReadAloudSetting() {
        (context as? FragmentActivity)?.let { ReadAloudConfigDialog().show(it.supportFragmentManager, "readAloudConfig") }
    }

    fun showChapterSheet() {
        // Same switch the chapters button sets; the sheet shows on the next recomposition.
        chapterSheetVisible.value = true
    }

    private fun openBgmLibrary() {
        // Opens a separate activity; the panel keeps its state meanwhile.
        context.startActivity(Intent(context, ReadAloudBgmManageActivity::class.java))
    }

    /** Reads aloud from the start of the chapter [index] picked in the sheet. */
    fun selectChapterFromPanel(index: Int) {
        // The sheet is closed first; ReadBook.openChapter switches to the picked chapter and play
        // with 0 reads from its beginning.
        chapterSheetVisible.value = false
        ReadBook.openChapter(index)
        BaseReadAloudService.play(context, 0)
    }

    /** Read-aloud going on folds the panel into the capsule; the capsule (or a panel with nothing read) goes away. */
    fun closeByUser() {
        // Example: running and expanded folds into the capsule; running and already folded, or not
        // running at all, hides the panel and clears the fold so it reopens expanded.
        if (BaseReadAloudService.state.value.running && !collapsed.value) {
            collapsed.value = true
        } else {
            collapsed.value = false
            isVisible = false
        }
    }

    /** Where read-aloud is in the chapter: the current cue's place. */
    private fun currentChapterPosition(): Int =
        BaseReadAloudService.state.value.let { it.cues.getOrNull(it.cueIndex)?.chapterPosition ?: 0 }

    /** The chapter's speakers are asked of the AI anew, and it is read again from where it was. */
    fun retryRoleAssignment() {
        // Without an open book or a loaded chapter there is nothing to reassign, so the call does
        // nothing.
        val book = ReadBook.book ?: return
        val chapter = ReadBook.curTextChapter ?: return
        // The chapter's stored assignment is cleared before play so that reading does not reuse
        // the old result.
        AiReadAloudRoleService.clearChapter(book, chapter)
        // play, not seek, starts reading again from the spoken cue's position, or 0 when no cue is
        // current.
        BaseReadAloudService.play(context, currentChapterPosition())
    }

    fun dismissRoleStatus() {
        // The detail is hidden too, since it shows the preview being dismissed.
        roleDetailVisible.value = false
        AiReadAloudRoleService.dismissPreview()
    }

    fun setMode(mode: DisplayMode) {
        // Read on the next recomposition: SCENE swaps the lyric list for SceneList.
        displayMode.value = mode
    }

    fun openRoleDetail() {
        // RoleDetail is drawn only while a preview exists, so setting this shows nothing when
        // there is none.
        roleDetailVisible.value = true
    }

    fun hideRoleDetail() {
        roleDetailVisible.value = false
    }

    /** [segment] is given to [characterName] (blank: the narrator) and read from there with that voice. */
    fun updateRoleSegmentAssignment(
        segment: AiReadAloudRolePreviewSegment, roleType: String, characterId: Long, characterName: String,
    ) {
        // Cleared before the null checks, so the dialog closes even when no book or chapter is
        // loaded.
        editingSegment.value = null
        val book = ReadBook.book ?: return
        val chapter = ReadBook.curTextChapter ?: return
        (context as LifecycleOwner).lifecycleScope.launch {
            // Runs in the activity's lifecycle scope, so the context must be a LifecycleOwner or
            // the cast throws; the seek below runs only after updateSegment returns.
            AiReadAloudRoleService.updateSegment(book, chapter, segment, roleType, characterName)
            // The cue is matched by paragraph index and exact text; when none matches, reading
            // starts again at the spoken cue instead.
            val cue = BaseReadAloudService.state.value.cues
                .firstOrNull { it.paragraphIndex == segment.paragraphIndex && it.text == segment.text }
            BaseReadAloudService.seek(context, cue?.chapterPosition ?: currentChapterPosition())
        }
    }

    private fun togglePause(paused: Boolean) {
        // paused is the state at tap time: a paused player resumes and a playing one pauses.
        if (paused) BaseReadAloudService.resume(context) else BaseReadAloudService.pause(context)
    }

    @Composable
    private fun PlayerContent() {
        // Every change of the service state recomposes this whole function.
        val state by BaseReadAloudService.state.collectAsState()
        val colors = remember { PlayerColors() }
        // Folded, only the capsule is drawn; the early return skips the full panel and its
        // effects.
        if (collapsed.value) {
            Capsule(state, colors)
            return
        }
        // Remapped only when the cue list changes; index becomes 1-based for display, which
        // centerCue undoes with index - 1.
        val cues = remember(state.cues) { state.cues.map { TextCueUi(it.index + 1, it.text, it.chapterPosition) } }
        val listState = rememberLazyListState()
        // Kept across recompositions by remember and handed both to the centring effect and to the
        // row content, so both see the same values.
        val userTouching = remember { mutableStateOf(false) }
        val programmaticScroll = remember { mutableStateOf(false) }
        val lastCenteredTarget = remember { mutableStateOf<Int?>(null) }
        // Restarts whenever the cue list or the spoken cue changes, cancelling a run still in
        // progress; foregroundActive is read at launch from attachment and visibility.
        LaunchedEffect(cues, state.cueIndex) {
            LyricCueCenterEffect(
                listState, cues, state.cueIndex, PlayerUiState(isAttachedToWindow && isVisible),
                programmaticScroll, userTouching, lastCenteredTarget,
            )(this)
        }
        Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(colors.cardSurface).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    state.chapterTitle, Modifier.weight(1f), color = colors.primaryText,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold,
                )
                // The list is rebuilt before the sheet opens, so the marks reflect AppConfig and
                // selectTtsEngine finds the keys shown.
                TextButton(onClick = { refreshTtsEngineOptions(); engineSheetVisible.value = true }) {
                    Text(stringResource(R.string.read_aloud_engine_switch), color = colors.accent)
                }
                TextButton(onClick = CloseByUserReference(this@ReadAloudPlayerPanel)) {
                    Text(stringResource(R.string.read_aloud_collapse), color = colors.accent)
                }
            }
            // A service message, when set, shows under the title.
            state.message?.let { Text(it, color = colors.secondaryText) }
            val rolePreview by AiReadAloudRoleService.preview.collectAsState()
            // The role status row appears only while the AI role service holds a preview.
            rolePreview?.let { RoleStatusRow(it, colors) }
            // Remembered so one callback object serves every recomposition and every row.
            val onCueSelect = remember { SeekToChapterPositionReference(this@ReadAloudPlayerPanel) }
            // In SCENE mode SceneList takes the weighted space instead of the lyric list, while
            // the lyric list state stays remembered.
            if (displayMode.value == DisplayMode.SCENE) SceneList(state, colors, onCueSelect) else {
            val itemContent = LyricCueItemContent(
                cues, state.cueIndex, colors, false, Int.MAX_VALUE, TextAlign.Center, false, userTouching, onCueSelect,
            )
            // Row keys come from each cue's 1-based index, so rows keep their identity when the
            // list is remapped.
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                items(
                    cues.size,
                    key = LyricCueKeyFunction({ _, cue -> cue.index }, cues),
                    contentType = LyricCueTypeFunction(cues),
                ) { index -> itemContent(this, index) }
            }
            }
            // Hidden for a single cue, which also keeps lastIndex at least 1 for the division
            // below.
            if (cues.size > 1) {
                val onSeek = remember { SeekToParagraphProgressReference(this@ReadAloudPlayerPanel) }
                // Example: cue 5 of 11 gives 5 / 10 = 0.5, and a cueIndex of -1 with nothing
                // spoken shows 0. A seek is sent on every value change while dragging, not only on
                // release.
                Slider(
                    value = state.cueIndex.coerceAtLeast(0).toFloat() / cues.lastIndex,
                    onValueChange = onSeek,
                )
            }
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = { chapterSheetVisible.value = true }) {
                    Text(stringResource(R.string.read_aloud_chapters), color = colors.primaryText)
                }
                val setMode = remember { SetModeReference(this@ReadAloudPlayerPanel) }
                val scene = displayMode.value == DisplayMode.SCENE
                // The button names the mode it switches to, not the one shown.
                TextButton(onClick = { setMode(if (scene) DisplayMode.LYRIC else DisplayMode.SCENE) }) {
                    Text(
                        stringResource(if (scene) R.string.read_aloud_mode_lyric else R.string.read_aloud_mode_scene),
                        color = colors.primaryText,
                    )
                }
                TextButton(onClick = StopReadAloudReference(this@ReadAloudPlayerPanel)) {
                    Text(stringResource(R.string.read_aloud_stop), color = colors.primaryText)
                }
                TextButton(onClick = { togglePause(state.paused) }) {
                    Text(
                        stringResource(if (state.paused) R.string.read_aloud_resume else R.string.read_aloud_pause),
                        color = colors.primaryText,
                    )
                }
                // SpeakEngineDialog is a separate chooser from the engine sheet above and does not
                // seek the spoken cue.
                TextButton(onClick = { openSpeakEngine() }) {
                    Text(stringResource(R.string.speak_engine), color = colors.primaryText)
                }
                TextButton(onClick = remember { OpenReadAloudSettingReference(this@ReadAloudPlayerPanel) }) {
                    Text(stringResource(R.string.read_aloud_setting), color = colors.primaryText)
                }
                TextButton(onClick = { openBgmLibrary() }) {
                    Text(stringResource(R.string.read_aloud_bgm_manage), color = colors.primaryText)
                }
                val setTimer = remember { SetTimerReference(this@ReadAloudPlayerPanel) }
                // Example: off (0) goes to 15, 30 to 60, 45 to 60, and 90 finds no larger step, so
                // 0 turns the timer off.
                TextButton(onClick = { setTimer(TIMER_STEPS.firstOrNull { it > state.timerMinute } ?: 0) }) {
                    Text(
                        if (state.timerMinute > 0) stringResource(R.string.read_aloud_timer_minute, state.timerMinute)
                        else stringResource(R.string.read_aloud_timer),
                        color = colors.primaryText,
                    )
                }
            }
        }
        // Overlays come after the column inside the same Box, so they are drawn over it; several
        // can show at once, later ones on top.
        if (chapterSheetVisible.value) ChapterSheet(colors)
        if (engineSheetVisible.value) EngineSheet(colors)
        // The preview is read again here, so the detail disappears as soon as the service drops
        // its preview.
        if (roleDetailVisible.value) AiReadAloudRoleService.preview.collectAsState().value?.let { RoleDetail(it, state, colors) }
        if (charactersSheetVisible.value) CharactersSheet(colors)
        editingSegment.value?.let { RoleSegmentEditDialog(it, colors) }
        }
    }

    /** The book's chapters over a dimmed layer (a tap on it closes the sheet); a tap on one reads it. */
    @Composable
    private fun ChapterSheet(colors: PlayerColors) {
        // Loaded once off the main thread when the sheet enters composition; the list is empty
        // until then and stays empty without an open book.
        val chapters by produceState(emptyList<ChapterPreviewUi>()) {
            val book = ReadBook.book ?: return@produceState
            value = withContext(Dispatchers.IO) {
                appDb.bookChapterDao.getChapterList(book.bookUrl).map {
                    // current compares with the chapter being read at load time.
                    ChapterPreviewUi(it.index, it.title, it.index == ReadBook.durChapterIndex)
                }
            }
        }
        val shape = RoundedCornerShape(8.dp)
        // The dim layer fills the panel behind the list and its gesture handler is given the
        // sheet's visibility flag; the other sheets build theirs the same way.
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit, SheetDismissGestures(chapterSheetVisible)))
        val list = chapters
        val itemContent = ChapterSheetItem(list, colors, shape, SelectChapterFromPanelReference(this))
        // Placed at the top of the Box over 60% of its height, drawn above the dim layer.
        LazyColumn(
            Modifier.fillMaxWidth().fillMaxHeight(0.6f).background(colors.cardSurface).padding(8.dp)
        ) {
            items(
                list.size,
                key = ChapterSheetKey({ it.index }, list),
                contentType = ChapterSheetContentType(ChapterSheetNoKey, list),
            ) { index -> itemContent(this, index) }
        }
    }

    /** The speech engines over a dimmed layer (a tap on it closes the sheet); the one tapped reads on. */
    @Composable
    private fun EngineSheet(colors: PlayerColors) {
        val select = remember { SelectTtsEngineReference(this) }
        // Selection goes through pickerGroupKey: a row writes its key, this effect restarts on the
        // change, clears the key and calls selectTtsEngine, which also closes the sheet. Clearing
        // first lets a later tap on the same row change the key again.
        LaunchedEffect(pickerGroupKey.value) {
            val key = pickerGroupKey.value
            if (key.isNotEmpty()) {
                pickerGroupKey.value = ""
                select(key)
            }
        }
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit, SheetDismissGestures(engineSheetVisible)))
        val list = ttsEngines.value
        val itemContent = EngineSheetItem(list, colors, RoundedCornerShape(8.dp), pickerGroupKey)
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.6f).background(colors.cardSurface).padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.read_aloud_engine_switch), Modifier.weight(1f),
                    color = colors.primaryText, fontWeight = FontWeight.Bold,
                )
                // Refresh rebuilds the rows from the catalogue and the database without closing
                // the sheet.
                TextButton(onClick = remember { RefreshTtsEngineOptionsReference(this@ReadAloudPlayerPanel) }) {
                    Text(stringResource(R.string.read_aloud_engine_refresh), color = colors.accent)
                }
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                items(
                    list.size,
                    key = EngineSheetKey({ it.key }, list),
                    contentType = EngineSheetContentType(EngineSheetNoKey, list),
                ) { index -> itemContent(this, index) }
            }
        }
    }

    /**
     * The folded player: the book's cover (turning while it reads) and the cue spoken. Dragged
     * about, it goes to the nearer side edge when let go; a tap on the cover opens the panel, a
     * long press pauses or resumes.
     */
    @Composable
    private fun Capsule(state: BaseReadAloudService.State, colors: PlayerColors) = BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // All placement below is in px, converted from the dp constants with the current density.
        val capsuleWidthPx = with(density) { CAPSULE_WIDTH.dp.toPx() }
        val marginPx = with(density) { CAPSULE_MARGIN.dp.toPx() }
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()
        val minX = marginPx
        // The right and bottom limits keep the whole capsule inside the margin, and coerceAtLeast
        // stops them falling below the left and top limits on a panel smaller than the capsule.
        // Example: 1080 px wide at density 2.75 makes the capsule 550 px and the margin 33 px, so
        // x runs 33..497.
        val maxX = (widthPx - capsuleWidthPx - marginPx).coerceAtLeast(minX)
        val minY = marginPx
        val maxY = (heightPx - with(density) { CAPSULE_HEIGHT.dp.toPx() } - marginPx).coerceAtLeast(minY)
        val position = capsulePosition.value
        val dragging = remember { mutableStateOf(false) }
        // Remembered once: a null saved position starts the capsule at the bottom right, and later
        // positions arrive through the effect below.
        val baseOffsetX = remember { mutableStateOf(position.x ?: maxX) }
        val baseOffsetY = remember { mutableStateOf(position.y ?: maxY) }
        // Re-runs for each newly stored position, handed the drag flag and both offsets.
        LaunchedEffect(position) { syncCapsuleOffset(position, dragging, baseOffsetX, baseOffsetY) }
        val onPositionChange = remember { UpdateCapsulePositionReference(this@ReadAloudPlayerPanel) }
        // Restarted with the new limits whenever the panel's size changes, such as on rotation.
        LaunchedEffect(widthPx, heightPx) {
            CapsuleSnapEffect(capsuleWidthPx, widthPx, minX, maxX, minY, maxY, onPositionChange, baseOffsetX, baseOffsetY)(this)
        }
        // Clamped again at draw time, so an offset stored for a larger panel still shows inside
        // this one.
        val displayX = baseOffsetX.value.coerceIn(minX, maxX)
        val displayY = baseOffsetY.value.coerceIn(minY, maxY)
        // rememberUpdatedState lets the drag handler, which pointerInput keeps until the size
        // changes, read the latest drawn position.
        val latestX = rememberUpdatedState(displayX)
        val latestY = rememberUpdatedState(displayY)
        val onBounds = remember { UpdateCapsuleBoundsReference(this@ReadAloudPlayerPanel) }
        val coverRotation = remember { Animatable(0f) }
        // The cover turns only while reading runs and is not paused; spinCover is relaunched on
        // each change.
        val rotating = state.running && !state.paused
        LaunchedEffect(rotating) { spinCover(rotating, coverRotation) }
        // onGloballyPositioned reports the drawn bounds on each layout, and dispatchTouchEvent
        // uses them to let touches outside the capsule through.
        Row(
            Modifier.offset { IntOffset(displayX.roundToInt(), displayY.roundToInt()) }
                .size(CAPSULE_WIDTH.dp, CAPSULE_HEIGHT.dp)
                .onGloballyPositioned { c -> c.boundsInRoot().let { onBounds(RectF(it.left, it.top, it.right, it.bottom)) } }
                .clip(RoundedCornerShape(50)).background(colors.cardSurface)
                .pointerInput(
                    widthPx, heightPx,
                    CapsuleDragHandler(
                        onPositionChange, latestX, baseOffsetX, latestY, baseOffsetY, dragging,
                        capsuleWidthPx, widthPx, minX, maxX, minY, maxY,
                    ),
                )
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val expand = stringResource(R.string.read_aloud_expand)
            // The gesture handler is keyed on paused so the pause toggle acts on the current
            // state; the other callback unfolds the panel.
            Box(
                Modifier.size(44.dp).rotate(coverRotation.value).clip(CircleShape).background(colors.accent)
                    .semantics { contentDescription = expand }
                    .pointerInput(state.paused, CoverButtonGestures({ togglePause(state.paused) }, { collapsed.value = false })),
                contentAlignment = Alignment.Center,
            ) {
                // The cover shows the first character of the book's name, nothing without a book.
                Text(ReadBook.book?.name.orEmpty().take(1), color = Color.White, fontWeight = FontWeight.Bold)
            }
            // Shows the spoken cue, or the chapter title when no cue is current, on one line cut
            // with an ellipsis.
            Text(
                state.cues.getOrNull(state.cueIndex)?.text ?: state.chapterTitle,
                Modifier.padding(horizontal = 8.dp), color = colors.primaryText, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }

    /** The cues as a scene: each with its speaker and avatar, the one spoken kept in view; a tap reads from it. */
    @Composable
    private fun ColumnScope.SceneList(state: BaseReadAloudService.State, colors: PlayerColors, onCueSelect: (Int) -> Unit) {
        // Reloaded whenever the cue list changes; maps each character name to its avatar, and a
        // name stored twice keeps the later avatar because associate overwrites.
        val avatars by produceState(emptyMap<String, String>(), state.cues) {
            val book = ReadBook.book ?: return@produceState
            value = withContext(Dispatchers.IO) {
                appDb.bookCharacterDao.characters(book.characterBookKey()).associate { it.name to it.avatar }
            }
        }
        val items = remember(state.cues, avatars) {
            // Cues of the narrator or of a name with no stored character get an empty avatar,
            // which SceneSegmentRow draws as the name's initial.
            state.cues.map { SceneSegmentUi(it.index, it.text, it.chapterPosition, it.characterName, avatars[it.characterName].orEmpty()) }
        }
        val listState = rememberLazyListState()
        val programmaticScroll = remember { mutableStateOf(false) }
        val lastSceneTarget = remember { mutableStateOf<Int?>(null) }
        // Built on each recomposition from attachment, visibility and the spoken cue.
        val uiState = PlayerUiState(isAttachedToWindow && isVisible, state.cueIndex, items)
        LaunchedEffect(items, state.cueIndex) {
            // Scrolls only for an in-range cue, so -1 or a stale index leaves the list where it
            // is.
            if (state.cueIndex in items.indices) {
                scrollSceneToCurrent(listState, uiState, state.cueIndex, 0, programmaticScroll, lastSceneTarget)
            }
        }
        val itemContent = SceneItemContent(items, state.cueIndex, colors, false, false) { CueSelectAction(it, onCueSelect)() }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            items(
                items.size,
                key = SceneRowKey({ it.index }, items),
                contentType = SceneRowContentType(SceneNoContentType, items),
            ) { index -> itemContent(this, index) }
        }
    }

    /** How the role assignment of the chapter goes, with its detail, retry and close. */
    @Composable
    private fun RoleStatusRow(preview: AiReadAloudRoleService.PreviewState, colors: PlayerColors) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An error shows its own message, and any stage other than error, done and rule shows
            // the AI progress with its candidate count.
            Text(
                when (preview.stage) {
                    "error" -> preview.error
                    "done" -> stringResource(R.string.read_aloud_role_done)
                    "rule" -> stringResource(R.string.read_aloud_role_rule)
                    else -> stringResource(R.string.read_aloud_role_ai, preview.candidateCount)
                },
                Modifier.weight(1f), color = colors.secondaryText, fontSize = 13.sp,
            )
            TextButton(onClick = OpenRoleDetailReference(this@ReadAloudPlayerPanel)) {
                Text(stringResource(R.string.read_aloud_role_detail), color = colors.accent)
            }
            TextButton(onClick = RetryRoleAssignmentReference(this@ReadAloudPlayerPanel)) {
                Text(stringResource(R.string.read_aloud_role_retry), color = colors.accent)
            }
            TextButton(onClick = DismissRoleStatusReference(this@ReadAloudPlayerPanel)) {
                Text(stringResource(R.string.close), color = colors.accent)
            }
        }
    }

    /** The chapter's segments by paragraph with their speakers, the one read marked; a tap edits one. */
    @Composable
    private fun RoleDetail(preview: AiReadAloudRoleService.PreviewState, state: BaseReadAloudService.State, colors: PlayerColors) {
        val groups = remember(preview.segments, state.cues) {
            // Segments are grouped by paragraph; each group's key is the index of the paragraph's
            // first cue, or -1 - p when the paragraph has no cue, which is negative and different
            // for each paragraph. Example: paragraph 3 without a cue gets -4.
            preview.segments.groupBy { it.paragraphIndex }.map { (p, segs) ->
                (state.cues.firstOrNull { it.paragraphIndex == p }?.index ?: (-1 - p)) to segs as List<Any>
            }
        }
        // The current group is found the same way, from the paragraph of the spoken cue, so it
        // equals that group's key; -1 when no cue is spoken.
        val current = state.cues.getOrNull(state.cueIndex)
            ?.let { cur -> state.cues.firstOrNull { it.paragraphIndex == cur.paragraphIndex }?.index } ?: -1
        val itemContent = RolePreviewItemContent(groups, PlayerUiState(true, current), colors) {
            // The cast holds because the groups are built only from preview.segments.
            editingSegment.value = it as AiReadAloudRolePreviewSegment
        }
        Column(Modifier.fillMaxSize().background(colors.cardSurface).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.read_aloud_role_title), Modifier.weight(1f), color = colors.primaryText,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold,
                )
                // Opens the characters sheet, drawn over this detail.
                TextButton(onClick = { charactersSheetVisible.value = true }) {
                    Text(stringResource(R.string.read_aloud_role_characters), color = colors.accent)
                }
                TextButton(onClick = HideRoleDetailReference(this@ReadAloudPlayerPanel)) {
                    Text(stringResource(R.string.read_aloud_collapse), color = colors.accent)
                }
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                items(
                    groups.size,
                    key = { groups[it].first },
                    contentType = RolePreviewContentTypeLookup({ null }, groups),
                ) { index -> itemContent(this, index) }
            }
        }
    }

    /** Picks who speaks [segment]: a character of the book, or the narrator. */
    @Composable
    private fun RoleSegmentEditDialog(segment: AiReadAloudRolePreviewSegment, colors: PlayerColors) {
        // Characters are loaded off the main thread again for each segment edited.
        val characters by produceState(emptyList<BookCharacter>(), segment) {
            value = withContext(Dispatchers.IO) { roleSegmentEditDialogCharacters() }
        }
        // The choice starts from the segment's present speaker and resets when another segment is
        // edited.
        val selectedId = remember(segment) { mutableStateOf(segment.characterId) }
        val selectedName = remember(segment) { mutableStateOf(segment.characterName) }
        // A tap on the dim layer cancels without saving.
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).clickable { editingSegment.value = null })
        Column(Modifier.fillMaxWidth().background(colors.cardSurface).padding(16.dp)) {
            Text(segment.text, color = colors.primaryText, fontWeight = FontWeight.Bold)
            val list = characters
            val itemContent = RoleSegmentItem(list, colors, selectedId, selectedName)
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                items(
                    list.size,
                    key = RoleSegmentKeyAt(list) { it.id },
                    contentType = RoleSegmentContentTypeAt(list, RoleSegmentNoKey),
                ) { index -> itemContent(this, index) }
            }
            Row {
                // The narrator is id 0 with a blank name, and the OK button maps a blank name to
                // narration.
                TextButton(onClick = { selectedId.value = 0; selectedName.value = "" }) {
                    Text(
                        (if (selectedName.value.isBlank()) "✓ " else "") + stringResource(R.string.read_aloud_role_narrator),
                        color = colors.primaryText,
                    )
                }
                Box(Modifier.weight(1f))
                TextButton(onClick = { editingSegment.value = null }) {
                    Text(stringResource(R.string.cancel), color = colors.primaryText)
                }
                val update = remember { UpdateRoleSegmentAssignmentReference(this@ReadAloudPlayerPanel) }
                // Example: picking a character sends ROLE_DIALOGUE with its id and name; picking
                // the narrator sends ROLE_NARRATION with id 0 and a blank name.
                TextButton(onClick = {
                    val name = selectedName.value
                    update(segment, if (name.isBlank()) ReadAloudRoleUnit.ROLE_NARRATION else ReadAloudRoleUnit.ROLE_DIALOGUE, selectedId.value, name)
                }) {
                    Text(stringResource(R.string.ok), color = colors.accent)
                }
            }
        }
    }

    /** The book's characters with the voice each reads with. */
    @Composable
    private fun CharactersSheet(colors: PlayerColors) {
        // Labels are read here, outside produceState, because stringResource can only be called
        // during composition.
        val none = stringResource(R.string.read_aloud_role_default_voice)
        val system = stringResource(R.string.system_tts)
        val characters by produceState(emptyList<CharacterPreviewUi>()) {
            val book = ReadBook.book ?: return@produceState
            value = withContext(Dispatchers.IO) {
                appDb.bookCharacterDao.characters(book.characterBookKey()).map { character ->
                    val route = character.speechRouteJson.takeIf { it.isNotBlank() }
                        ?.let { GSON.fromJsonObject<SpeechRoute>(it).getOrNull() }
                    // No route, blank JSON or JSON that fails to parse shows the default-voice
                    // label; an HTTP route shows the stored engine's name when its id parses and
                    // exists, otherwise the default; any other engine type shows the system TTS
                    // label.
                    val voice = when (route?.engineType) {
                        null -> none
                        SpeechRoute.TYPE_HTTP -> route.engineValue.toLongOrNull()?.let { appDb.httpTTSDao.get(it)?.name } ?: none
                        else -> system
                    }
                    CharacterPreviewUi(character.id, character.displayName(), voice)
                }
            }
        }
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit, SheetDismissGestures(charactersSheetVisible)))
        val list = characters
        val itemContent = CharactersSheetItem(list, colors, RoundedCornerShape(8.dp))
        LazyColumn(Modifier.fillMaxWidth().fillMaxHeight(0.6f).background(colors.cardSurface).padding(8.dp)) {
            items(
                list.size,
                key = CharactersSheetKey({ it.id }, list),
                contentType = CharactersSheetContentType(CharactersSheetNoKey, list),
            ) { index -> itemContent(this, index) }
        }
    }

    private companion object {
        /** A tap on the timer goes to the next of these (minutes), after the last it turns off. */
        val TIMER_STEPS = listOf(15, 30, 60, 90)

        /** The capsule's size and its least distance from the panel's edges, in dp. */
        const val CAPSULE_WIDTH = 200
        const val CAPSULE_HEIGHT = 56
        const val CAPSULE_MARGIN = 12
    }
}

/** The panel's colours. */
internal class PlayerColors(
    val cardSurface: Color = Color(0xF2FFFFFF),
    val stroke: Color = Color(0x1F000000),
    val primaryText: Color = Color(0xDE000000),
    val secondaryText: Color = Color(0x8A000000),
    val accent: Color = Color(0xFF2E7D5B),
)

/** Where the capsule was put, its top left in px; null until it is first placed. */
internal data class CapsulePositionState(val x: Float?, val y: Float?)

/** An engine of the engine sheet, the one in use marked; a tap picks it. */
@Composable
internal fun EngineRow(engine: ReadAloudPlayerPanel.TtsEngineUi, colors: PlayerColors, shape: RoundedCornerShape, onClick: () -> Unit) {
    /**
     * clip comes before clickable, so the press ripple stays inside the rounded shape.
     */
    Column(Modifier.fillMaxWidth().clip(shape).clickable(onClick = onClick).padding(12.dp)) {
        Text(
            (if (engine.current) "✓ " else "") + engine.title,
            color = if (engine.current) colors.accent else colors.primaryText,
            fontWeight = if (engine.current) FontWeight.Bold else FontWeight.Normal,
        )
        // A blank subtitle takes no space.
        if (engine.subtitle.isNotBlank()) Text(engine.subtitle, color = colors.secondaryText, fontSize = 12.sp, maxLines = 1)
    }
}

/** A paragraph's segments in the role detail, each with its speaker; a tap edits one. */
@Composable
internal fun RolePreviewParagraphGroup(
    cueIndex: Int,
    segments: List<Any>,
    isCurrent: Boolean,
    colors: PlayerColors,
    onEditSegment: (Any) -> Unit,
) {
    // The paragraph being read gets the stroke colour as its background.
    Column(Modifier.fillMaxWidth().background(if (isCurrent) colors.stroke else Color.Transparent).padding(vertical = 4.dp)) {
        // Every item must be an AiReadAloudRolePreviewSegment; the cast below throws on anything
        // else.
        segments.forEach { seg ->
            seg as AiReadAloudRolePreviewSegment
            Row(Modifier.fillMaxWidth().clickable { onEditSegment(seg) }.padding(8.dp)) {
                Text(
                    seg.characterName.ifBlank { stringResource(R.string.read_aloud_role_narrator) },
                    Modifier.width(72.dp), color = colors.accent, fontWeight = FontWeight.Bold,
                )
                Text(seg.text, color = colors.primaryText)
            }
        }
    }
}

/** One cue of the scene: the speaker's avatar and name over the line, the spoken one marked; a tap reads from it. */
@Composable
internal fun SceneSegmentRow(
    item: ReadAloudPlayerPanel.SceneSegmentUi,
    isCurrent: Boolean,
    colors: PlayerColors,
    compact: Boolean,
    fullscreen: Boolean,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // Avatar size in dp, also passed to sceneAvatarBitmap for loading.
    val size = if (compact) 28f else 40f
    // Loaded off the main thread and keyed on the avatar, so a reused row reloads when its avatar
    // changes; until then, or with no avatar, the name's initial shows.
    val avatar by produceState<Bitmap?>(null, item.avatar) {
        if (item.avatar.isNotBlank()) value = withContext(Dispatchers.IO) { sceneAvatarBitmap(size, context, item.avatar) }
    }
    val name = item.characterName.ifBlank { stringResource(R.string.read_aloud_role_narrator) }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .background(if (isCurrent) colors.stroke else Color.Transparent).padding(if (fullscreen) 12.dp else 8.dp),
    ) {
        Box(Modifier.size(size.dp).clip(CircleShape).background(colors.accent), contentAlignment = Alignment.Center) {
            val bitmap = avatar
            if (bitmap != null) Image(bitmap.asImageBitmap(), name, Modifier.fillMaxSize())
            else Text(name.take(1), color = Color.White)
        }
        Column(Modifier.padding(start = 8.dp)) {
            Text(name, color = colors.secondaryText, fontSize = 12.sp)
            Text(
                item.text, color = if (isCurrent) colors.accent else colors.primaryText,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/** A character to pick in the segment edit, the one picked marked. */
@Composable
internal fun RoleCharacterChoiceRow(character: BookCharacter, selected: Boolean, colors: PlayerColors, onSelect: () -> Unit) {
    // The current pick gets a check mark and the accent colour.
    Text(
        (if (selected) "✓ " else "") + character.displayName(),
        Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(12.dp),
        color = if (selected) colors.accent else colors.primaryText,
    )
}

/** A character of the characters sheet and its voice. */
@Composable
internal fun CharacterPreviewRow(character: ReadAloudPlayerPanel.CharacterPreviewUi, colors: PlayerColors, shape: RoundedCornerShape) {
    Row(Modifier.fillMaxWidth().clip(shape).padding(12.dp)) {
        Text(character.name, Modifier.weight(1f), color = colors.primaryText, fontWeight = FontWeight.Bold)
        Text(character.voice, color = colors.secondaryText)
    }
}

/** One chapter of the chapter sheet, the one read marked. */
@Composable
internal fun ChapterPreviewRow(
    chapter: ReadAloudPlayerPanel.ChapterPreviewUi,
    colors: PlayerColors,
    shape: RoundedCornerShape,
    onClick: () -> Unit,
) {
    // Only the chapter being read is bold and in the accent colour.
    Text(
        chapter.title,
        Modifier.fillMaxWidth().clip(shape).clickable(onClick = onClick).padding(12.dp),
        color = if (chapter.current) colors.accent else colors.primaryText,
        fontWeight = if (chapter.current) FontWeight.Bold else FontWeight.Normal,
    )
}

/** One cue of the lyric list: the spoken one larger and in the accent colour; a tap reads from it. */
@Composable
internal fun LyricCueLine(
    cue: ReadAloudPlayerPanel.TextCueUi,
    isCurrent: Boolean,
    colors: PlayerColors,
    compact: Boolean,
    currentMaxLines: Int,
    textAlign: TextAlign,
    animateTextChanges: Boolean,
    onClick: () -> Unit,
) {
    // The spoken cue is 18 sp bold and limited to currentMaxLines; other cues are 15 sp, or 13 sp
    // when compact, and stop at 3 lines.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(
            cue.text,
            Modifier.fillMaxWidth(),
            color = if (isCurrent) colors.accent else colors.secondaryText,
            fontSize = if (isCurrent) 18.sp else if (compact) 13.sp else 15.sp,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
            textAlign = textAlign,
            maxLines = if (isCurrent) currentMaxLines else 3,
        )
    }
}

/** Scrolls the list so that the current cue stands a little below the top. */
internal suspend fun centerCue(
    cues: List<ReadAloudPlayerPanel.TextCueUi>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    currentIndex: Int,
    animate: Boolean,
) {
    // cue.index counts from 1, so index - 1 is compared with the service's 0-based cue index.
    val target = cues.indexOfFirst { it.index - 1 == currentIndex }
    // A cue index not found in the list leaves the scroll untouched.
    if (target < 0) return
    // Two rows stay above the target. Example: a current index of 5 is found at position 5, so the
    // list scrolls to item 3; positions 0 and 1 both scroll to item 0.
    val item = (target - 2).coerceAtLeast(0)
    if (animate) listState.animateScrollToItem(item) else listState.scrollToItem(item)
}
