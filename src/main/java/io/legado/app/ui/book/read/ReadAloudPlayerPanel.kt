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
import io.legado.app.service.BaseReadAloudService
import io.legado.app.ui.book.read.config.ReadAloudBgmManageActivity
import io.legado.app.ui.book.read.config.ReadAloudConfigDialog
import io.legado.app.ui.book.read.config.SpeakEngineDialog
import androidx.fragment.app.FragmentActivity
import kotlin.math.roundToInt

/**
 * The reader's read-aloud player: the chapter's cues as lyrics with the one spoken marked and
 * kept in the middle (a tap reads from that cue), a paragraph seek bar, the chapter sheet (a
 * chapter picked is read from its start), stop, pause or resume, the
 * speech-engine chooser, the read-aloud settings, the audio library, the sleep timer and collapse.
 */
class ReadAloudPlayerPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** A cue as the lyric list shows it; [index] counts from 1. */
    class TextCueUi(val index: Int, val text: String, val chapterPosition: Int)

    class PlayerUiState(val foregroundActive: Boolean)

    /** A chapter of the chapter sheet. */
    class ChapterPreviewUi(val index: Int, val title: String, val current: Boolean)

    private val chapterSheetVisible = mutableStateOf(false)

    init {
        addView(ComposeView(context).apply { setContent { PlayerContent() } })
    }

    fun stopReadAloud() {
        BaseReadAloudService.stop(context)
        isVisible = false
    }

    fun setTimer(minute: Int) {
        BaseReadAloudService.setTimer(context, minute)
    }

    fun seekToChapterPosition(chapterPosition: Int) {
        BaseReadAloudService.seek(context, chapterPosition)
    }

    /** Reads from the cue at [progress] (0..1) of the chapter's cues. */
    fun seekToParagraphProgress(progress: Float) {
        val cues = BaseReadAloudService.state.value.cues
        if (cues.isEmpty()) return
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
        chapterSheetVisible.value = true
    }

    private fun openBgmLibrary() {
        context.startActivity(Intent(context, ReadAloudBgmManageActivity::class.java))
    }

    /** Reads aloud from the start of the chapter [index] picked in the sheet. */
    fun selectChapterFromPanel(index: Int) {
        chapterSheetVisible.value = false
        ReadBook.openChapter(index)
        BaseReadAloudService.play(context, 0)
    }

    fun closeByUser() {
        isVisible = false
    }

    private fun togglePause(paused: Boolean) {
        if (paused) BaseReadAloudService.resume(context) else BaseReadAloudService.pause(context)
    }

    @Composable
    private fun PlayerContent() {
        val state by BaseReadAloudService.state.collectAsState()
        val colors = remember { PlayerColors() }
        val cues = remember(state.cues) { state.cues.map { TextCueUi(it.index + 1, it.text, it.chapterPosition) } }
        val listState = rememberLazyListState()
        val userTouching = remember { mutableStateOf(false) }
        val programmaticScroll = remember { mutableStateOf(false) }
        val lastCenteredTarget = remember { mutableStateOf<Int?>(null) }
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
                TextButton(onClick = CloseByUserReference(this@ReadAloudPlayerPanel)) {
                    Text(stringResource(R.string.read_aloud_collapse), color = colors.accent)
                }
            }
            state.message?.let { Text(it, color = colors.secondaryText) }
            val onCueSelect = remember { SeekToChapterPositionReference(this@ReadAloudPlayerPanel) }
            val itemContent = LyricCueItemContent(
                cues, state.cueIndex, colors, false, Int.MAX_VALUE, TextAlign.Center, false, userTouching, onCueSelect,
            )
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                items(
                    cues.size,
                    key = LyricCueKeyFunction({ _, cue -> cue.index }, cues),
                    contentType = LyricCueTypeFunction(cues),
                ) { index -> itemContent(this, index) }
            }
            if (cues.size > 1) {
                val onSeek = remember { SeekToParagraphProgressReference(this@ReadAloudPlayerPanel) }
                Slider(
                    value = state.cueIndex.coerceAtLeast(0).toFloat() / cues.lastIndex,
                    onValueChange = onSeek,
                )
            }
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = { chapterSheetVisible.value = true }) {
                    Text(stringResource(R.string.read_aloud_chapters), color = colors.primaryText)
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
                TextButton(onClick = { setTimer(TIMER_STEPS.firstOrNull { it > state.timerMinute } ?: 0) }) {
                    Text(
                        if (state.timerMinute > 0) stringResource(R.string.read_aloud_timer_minute, state.timerMinute)
                        else stringResource(R.string.read_aloud_timer),
                        color = colors.primaryText,
                    )
                }
            }
        }
        if (chapterSheetVisible.value) ChapterSheet(colors)
        }
    }

    /** The book's chapters over a dimmed layer (a tap on it closes the sheet); a tap on one reads it. */
    @Composable
    private fun ChapterSheet(colors: PlayerColors) {
        val chapters by produceState(emptyList<ChapterPreviewUi>()) {
            val book = ReadBook.book ?: return@produceState
            value = withContext(Dispatchers.IO) {
                appDb.bookChapterDao.getChapterList(book.bookUrl).map {
                    ChapterPreviewUi(it.index, it.title, it.index == ReadBook.durChapterIndex)
                }
            }
        }
        val shape = RoundedCornerShape(8.dp)
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit, SheetDismissGestures(chapterSheetVisible)))
        val list = chapters
        val itemContent = ChapterSheetItem(list, colors, shape, SelectChapterFromPanelReference(this))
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

    private companion object {
        /** A tap on the timer goes to the next of these (minutes), after the last it turns off. */
        val TIMER_STEPS = listOf(15, 30, 60, 90)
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

/** One chapter of the chapter sheet, the one read marked. */
@Composable
internal fun ChapterPreviewRow(
    chapter: ReadAloudPlayerPanel.ChapterPreviewUi,
    colors: PlayerColors,
    shape: RoundedCornerShape,
    onClick: () -> Unit,
) {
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
    val target = cues.indexOfFirst { it.index - 1 == currentIndex }
    if (target < 0) return
    val item = (target - 2).coerceAtLeast(0)
    if (animate) listState.animateScrollToItem(item) else listState.scrollToItem(item)
}
