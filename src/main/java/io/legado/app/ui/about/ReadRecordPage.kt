/*
 * Shows the reading-record page from stored reading data. load() reads daily totals, per-book
 * totals, recent books and widget cover snapshots on the IO dispatcher, then writes them into
 * Compose state fields that the panel composables read, so every panel redraws after each load.
 * The goal is kept as JSON in the preferences and is edited in place, while panel order and
 * visibility come from ReadRecordComponents and are applied again after the config dialog saves.
 * Each delete goes through confirmDelete to one of the host's callbacks, and formatReadDuration is
 * a separate top-level formatter for durations.
 */
package io.legado.app.ui.about

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.gson.Gson
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.lib.dialogs.alert
import io.legado.app.utils.getPrefString
import io.legado.app.utils.putPrefString
import io.legado.app.databinding.ActivityReadRecordBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * The reading-record page, shown by the main screen's page and by [ReadRecordActivity]: goal
 * card, overview, heatmap, recent covers and books, rank and daily records, in the order and
 * on/off state of [ReadRecordComponents]. A long press on a day, a ranked book, a recent book or a
 * recent cover asks to delete it and hands it to the host's delete, which reloads.
 */
class ReadRecordPage(
    private val binding: ActivityReadRecordBinding,
    private val formatDuring: (Long) -> String,
    private val onDeleteDaily: (DailyReadSummary) -> Unit,
    private val onDeleteRank: (ReadRecordRankItem) -> Unit,
    private val onDeleteRecentBook: (RecentReadBook) -> Unit,
    private val onDeleteRecentCover: (ReadRecentVisualItem) -> Unit,
) {
    /**
     * Declared before goal because loadGoal() reads it while the constructor runs, and properties
     * initialise from top to bottom.
     */
    private val context: Context = binding.root.context
    /**
     * Compose state: the composables that read these fields redraw when load() assigns new lists.
     */
    private var daily by mutableStateOf(emptyList<DailyReadSummary>())
    private var ranks by mutableStateOf(emptyList<ReadRecordRankItem>())
    private var recentBooks by mutableStateOf(emptyList<RecentReadBook>())
    private var covers by mutableStateOf(emptyList<ReadRecentVisualItem>())
    /**
     * Read once here, and after that only editGoal() changes it; the heatmap threshold takes up a
     * new goal only on the next load().
     */
    private var goal by mutableStateOf(loadGoal())
    /**
     * False shows the first 10 ranks, and the rank menu button flips it.
     */
    private var allRanks by mutableStateOf(false)

    init {
        // Set once when the page is built, so it does not roll over at midnight while the page
        // stays open.
        binding.tvRecordDate.text = LocalDate.now().toString()
        binding.ivComponentMenu.setOnClickListener {
            // The dialog gets the current config, and on confirm the new one is saved first so
            // that applyComponents(), which loads the config again, sees it.
            ReadRecordComponentConfigDialog.show(context, ReadRecordComponents.load()) {
                ReadRecordComponents.save(it)
                applyComponents()
            }
        }
        binding.ivRankMore.setOnClickListener { allRanks = !allRanks }
        binding.ivGoalEdit.setOnClickListener { editGoal() }
        binding.goalCardContent.setContent { GoalCard() }
        binding.panelOverview.setContent { Overview() }
        binding.rvRecentCovers.setContent { Covers() }
        binding.llRecentBooks.setContent { RecentBooks() }
        binding.llReadRank.setContent { Rank() }
        binding.llDailyRecords.setContent { DailyRecords() }
        applyComponents()
    }

    /** Reads the records again and shows them. */
    suspend fun load() {
        val data = withContext(Dispatchers.IO) {
            // A record whose date string does not parse is dropped, so the rest of the load still
            // goes ahead.
            val days = appDb.readRecordDailyDao.all().mapNotNull { record ->
                runCatching { DailyReadSummary(LocalDate.parse(record.date), record.readTime) }.getOrNull()
            }
            val books = appDb.readRecentBookDao.recentBooks(30)
            // The 30 latest books are merged into the widget store before it is read back, so
            // covers can also hold older snapshots; a cover's book is null when getBook finds
            // nothing for its URL.
            ReadRecordWidgetStore.saveRecentSnapshots(books)
            val visuals = ReadRecordWidgetStore.recentSnapshots().map {
                ReadRecentVisualItem(appDb.bookDao.getBook(it.bookUrl), it)
            }
            val rankItems = appDb.readRecordDao.all().map { ReadRecordRankItem(it.bookName, it.readTime) }
            Data(days, rankItems, books.map { RecentReadBook(it) }, visuals)
        }
        // Assigned after withContext returns, on the caller's dispatcher rather than on the IO
        // thread.
        daily = data.daily
        ranks = data.ranks
        recentBooks = data.recentBooks
        covers = data.covers
        binding.tvDailyRecordsEmpty.isVisible = daily.isEmpty()
        binding.tvReadRankEmpty.isVisible = ranks.isEmpty()
        binding.tvRecentBooksEmpty.isVisible = recentBooks.isEmpty()
        binding.tvRecentCoversEmpty.isVisible = covers.isEmpty()
        binding.tvHeatmapEmpty.isVisible = daily.isEmpty()
        // Only days on or after the heatmap's first day count toward the subtitle's total, so an
        // older record is left out of it.
        val firstDay = binding.heatmapView.firstDay
        // The goal becomes the heatmap threshold in milliseconds: a 30-minute goal gives
        // 1,800,000.
        binding.heatmapView.setData(daily.associate { it.date to it.readTime }, goal.dailyGoalMinutes * 60_000L)
        binding.tvHeatmapSubtitle.text = "近${ReadHeatmapView.WEEKS}周共阅读${daily.count { !it.date.isBefore(firstDay) }}天"
        binding.tvHeatmapMonthStart.text = monthName(firstDay)
        // The three labels mark the start, the middle (WEEKS / 2 weeks after the first day) and
        // today, using short Chinese month names.
        binding.tvHeatmapMonthCenter.text = monthName(firstDay.plusWeeks(ReadHeatmapView.WEEKS / 2L))
        binding.tvHeatmapMonthEnd.text = monthName(LocalDate.now())
    }

    private class Data(
        val daily: List<DailyReadSummary>,
        val ranks: List<ReadRecordRankItem>,
        val recentBooks: List<RecentReadBook>,
        val covers: List<ReadRecentVisualItem>,
    )

    private fun monthName(date: LocalDate) = date.month.getDisplayName(TextStyle.SHORT, Locale.CHINA)

    /** Puts the panels in the configured order, each shown when it is on. */
    private fun applyComponents() {
        /**
         * Holds an entry for every ReadRecordComponentType, so getValue finds a panel for each
         * configured item.
         */
        val panels = mapOf(
            ReadRecordComponentType.GOAL_CARD to binding.panelGoalCard,
            ReadRecordComponentType.OVERVIEW to binding.panelOverview,
            ReadRecordComponentType.HEATMAP to binding.panelHeatmap,
            ReadRecordComponentType.RECENT_COVERS to binding.panelRecentCovers,
            ReadRecordComponentType.RECENT_BOOKS to binding.panelRecentBooks,
            ReadRecordComponentType.READ_RANK to binding.panelReadRank,
            ReadRecordComponentType.DAILY_RECORDS to binding.panelDailyRecords,
        )
        val container: LinearLayout = binding.llReadRecordComponents
        /**
         * Clearing first lets each panel be added again in the new order; a view that is still
         * inside the container cannot be added a second time.
         */
        container.removeAllViews()
        ReadRecordComponents.load().forEach { item ->
            val panel: View = panels.getValue(item.type)
            panel.isGone = !item.enabled
            container.addView(panel)
        }
    }

    /**
     * Cancel only closes the dialog, and delete runs only on OK.
     */
    private fun confirmDelete(name: String, delete: () -> Unit) {
        context.alert {
            setTitle(context.getString(R.string.delete_record, name))
            positiveButton(R.string.ok) { delete() }
            negativeButton(R.string.cancel)
        }
    }

    /**
     * A missing or unparsable preference gives either null or an exception, and both fall back to
     * a default config.
     */
    private fun loadGoal(): ReadRecordGoalConfig = runCatching {
        Gson().fromJson(context.getPrefString("readRecordGoal"), ReadRecordGoalConfig::class.java)
    }.getOrNull() ?: ReadRecordGoalConfig()

    /** Edits the name and the daily goal in minutes. */
    private fun editGoal() {
        val name = EditText(context).apply { hint = "名字"; setText(goal.userName.orEmpty()) }
        val minutes = EditText(context).apply { hint = "每日目标（分钟）"; setText(goal.dailyGoalMinutes.toString()) }
        context.alert {
            setTitle("阅读目标")
            customView { LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(name); addView(minutes) } }
            positiveButton(R.string.ok) {
                // A blank name is stored as null and then shown as 读者. The minutes must parse as a
                // positive integer, so "0" or "abc" keeps the old goal. Assigning goal redraws the
                // goal card.
                goal = goal.copy(
                    userName = name.text.toString().ifBlank { null },
                    dailyGoalMinutes = minutes.text.toString().toIntOrNull()?.takeIf { it > 0 } ?: goal.dailyGoalMinutes
                )
                // Stored under the same key that loadGoal() reads.
                context.putPrefString("readRecordGoal", Gson().toJson(goal))
            }
            negativeButton(R.string.cancel)
        }
    }

    private fun goalUi(): ReadRecordGoalUi {
        // Today's time is the daily entry whose date equals today, or 0 when there is none.
        val today = daily.firstOrNull { it.date == LocalDate.now() }?.readTime ?: 0L
        val goalMillis = goal.dailyGoalMinutes * 60_000L
        // An integer percent capped at 100: 10 minutes of a 30-minute goal gives 33, and 45
        // minutes gives 150, which is shown as 100.
        val percent = (today * 100 / goalMillis).toInt().coerceIn(0, 100)
        return ReadRecordGoalUi(
            userName = goal.userName ?: "读者",
            avatar = goal.avatar,
            todayText = "今日 ${formatDuring(today)}",
            totalText = "累计 ${formatDuring(ranks.sumOf { it.readTime })}",
            booksText = "读过 ${ranks.size} 本",
            progressText = "目标 ${goal.dailyGoalMinutes} 分钟 · $percent%",
            progressPercent = percent,
        )
    }

    @Composable
    private fun SectionTitle(type: ReadRecordComponentType) =
        Text(type.title, color = rememberReadRecordThemeColors().primaryText, fontSize = 16.sp, fontWeight = FontWeight.Bold)

    @Composable
    private fun GoalCard() {
        val colors = rememberReadRecordThemeColors()
        val ui = goalUi()
        Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
            Text(ui.userName, color = colors.primaryText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("${ui.todayText}  ${ui.totalText}  ${ui.booksText}", color = colors.secondaryText, fontSize = 13.sp)
            LinearProgressIndicator(
                progress = { ui.progressPercent / 100f },
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                color = colors.accent
            )
            Text(ui.progressText, color = colors.secondaryText, fontSize = 12.sp)
        }
    }

    @Composable
    private fun Overview() {
        val colors = rememberReadRecordThemeColors()
        // Total time and the book count come from the per-book totals, and reading days come from
        // the number of daily entries.
        val stats = listOf(
            "总时长" to formatDuring(ranks.sumOf { it.readTime }),
            "阅读天数" to "${daily.size}",
            "书籍" to "${ranks.size}",
        )
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
            stats.forEach { (label, value) ->
                Column(Modifier.weight(1f)) {
                    Text(value, color = colors.primaryText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(label, color = colors.secondaryText, fontSize = 12.sp)
                }
            }
        }
    }

    @Composable
    private fun Covers() {
        // Built by map from covers, so an index into items points at the same entry of covers.
        val items = covers.map { ReadRecordCoverUi(it.book, it.snapshot) }
        val onLongClick = { index: Int ->
            confirmDelete(items[index].snapshot.name) { onDeleteRecentCover(covers[index]) }
        }
        Column {
            SectionTitle(ReadRecordComponentType.RECENT_COVERS)
            LazyRow(Modifier.padding(vertical = 6.dp)) {
                // Rows are keyed by book URL. A tap does nothing, and only a long press acts.
                items(
                    items.size,
                    ReadRecordCoverRowKey({ _, it -> it.snapshot.bookUrl }, items),
                    ReadRecordCoverRowContentType(items),
                ) { ReadRecordCoverRowItem(items, {}, onLongClick)(this, it) }
            }
        }
    }

    @Composable
    private fun RecentBooks() {
        val colors = rememberReadRecordThemeColors()
        Column {
            SectionTitle(ReadRecordComponentType.RECENT_BOOKS)
            // Shows at most 10 of the up to 30 books that load() reads.
            recentBooks.take(10).forEach { recent ->
                ReadRecordTextRow(null, recent.book.name, recent.book.author, recent.book.durChapterTitle.orEmpty(), colors, {}) {
                    confirmDelete(recent.book.name) { onDeleteRecentBook(recent) }
                }
            }
        }
    }

    @Composable
    private fun Rank() {
        val colors = rememberReadRecordThemeColors()
        // Places are numbered over the whole list before it is cut, in the order
        // readRecordDao.all() returns, so the first ten keep places 1 to 10.
        val all = ranks.mapIndexed { i, it -> ReadRecordRankUi(it, i + 1, formatDuring(it.readTime)) }
        val shown = if (allRanks) all else all.take(10)
        // Indexes into shown, the list on screen, so a long press deletes the row it was made on.
        val onLongClick = { index: Int ->
            confirmDelete(shown[index].item.displayName) { onDeleteRank(shown[index].item) }
        }
        Column {
            SectionTitle(ReadRecordComponentType.READ_RANK)
            // Caps the lazy list's height at 2000dp. Rows are keyed by book name.
            LazyColumn(Modifier.heightIn(max = 2000.dp)) {
                items(
                    shown.size,
                    ReadRecordRankKey({ _, it -> it.item.displayName }, shown),
                    ReadRecordRankContentType(shown),
                ) { ReadRecordRankRowItem(shown, colors, {}, onLongClick)(this, it) }
            }
        }
    }

    @Composable
    private fun DailyRecords() {
        val colors = rememberReadRecordThemeColors()
        Column {
            SectionTitle(ReadRecordComponentType.DAILY_RECORDS)
            // Each day becomes a row titled with its ISO date, such as 2024-05-01, and its full
            // Chinese weekday name, and a long press asks to delete that day.
            daily.forEach { day ->
                val ui = ReadRecordDayUi(
                    day.date.toString(),
                    day.date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.CHINA),
                    formatDuring(day.readTime)
                )
                ReadRecordTextRow(null, ui.title, ui.subtitle, ui.readTime, colors, {}) {
                    confirmDelete(ui.title) { onDeleteDaily(day) }
                }
            }
        }
    }
}

/** "1小时5分钟", "12分钟", "30秒". */
fun formatReadDuration(millis: Long): String {
    // Uses truncating division throughout: 3,900,000 ms is 3900 s, which gives 1 hour and 5
    // minutes, "1小时5分钟".
    val seconds = millis / 1000
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    // Below an hour the seconds are dropped, so 90,000 ms gives "1分钟". Below a minute it prints
    // seconds, so 30,000 ms gives "30秒".
    return when {
        hours > 0 -> "${hours}小时${minutes}分钟"
        minutes > 0 -> "${minutes}分钟"
        else -> "${seconds}秒"
    }
}
