/*
 * Shows a book's chapter list and its bookmarks in Compose and returns the reader's pick as the
 * activity result. The book is produced from bookUrl and starts as null. Once it is there, the
 * chapters, the enabled title rules and the cached chapter files are read on the IO dispatcher.
 * Chained LaunchedEffects, each keyed on the states its helper needs, rerun whenever an input
 * changes. visibleChapters folds volumes or filters by the search. A chapter tap finishes with the
 * chapter's index and position 0, and a bookmark tap with its own chapter index and position.
 */
package io.legado.app.ui.book.toc

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReplaceRule
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.Bookmark
import io.legado.app.databinding.ActivityChapterListBinding
import io.legado.app.help.book.BookHelp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The order of the entries sets the order of the tabs, and Chapters is the page shown first.
 */
enum class TocPage { Chapters, Bookmarks }

/**
 * A book's TOC (chapters with a mark on the cached ones and titles through the title rules, search
 * by title, volumes that fold, opened at the current chapter, to the top or the end) and its bookmarks. A pick returns "index" and "chapterPos" as the result.
 */
class TocActivity : AppCompatActivity() {

    val binding by lazy { ActivityChapterListBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing bookUrl becomes an empty string.
        val bookUrl = intent.getStringExtra("bookUrl").orEmpty()
        binding.composeView.setContent { TocScreen(bookUrl) }
    }

    private fun finishWith(index: Int, chapterPos: Int) {
        // The caller reads the "index" and "chapterPos" extras from this result; finishing right
        // after hands it back.
        setResult(RESULT_OK, Intent().putExtra("index", index).putExtra("chapterPos", chapterPos))
        finish()
    }

    @Composable
    private fun TocScreen(bookUrl: String) {
        // The flag goes to loadBookIntoState together with the produceState scope. Until the book
        // arrives, book stays null, and every effect keyed on it returns early.
        val bookLoaded = remember { mutableStateOf(false) }
        val book by produceState(null as Book?, bookUrl) { loadBookIntoState(bookLoaded, bookUrl) }
        // Gives the helpers launched below the latest book without their effects having to
        // restart.
        val bookState = rememberUpdatedState(book)
        val page = remember { mutableStateOf(TocPage.Chapters) }
        val query = remember { mutableStateOf("") }
        val chapterList = remember { mutableStateOf(emptyList<BookChapter>()) }
        // Holds the chapter indexes of the volumes that are folded.
        val collapsed = remember { mutableStateOf(emptySet<Int>()) }
        val visibleChapters = remember { mutableStateOf(emptyList<BookChapter>()) }
        val titleContext = remember { mutableStateOf<TocTitleContext?>(null) }
        val chapterTitleMap = remember { mutableStateOf(emptyMap<String, String>()) }
        // Stays null until the book's chapter files have been read on the IO dispatcher.
        val cacheFileNames = remember { mutableStateOf<Set<String>?>(null) }
        val chapterCacheMap = remember { mutableStateOf(emptyMap<String, Boolean>()) }
        // Recomputed only when chapterList changes. It is true as soon as one entry is a volume.
        val hasVolumes = remember { derivedStateOf { chapterList.value.any { it.isVolume } } }
        val bookmarks = remember { mutableStateOf(emptyList<Bookmark>()) }
        val bookmarksLoaded = remember { mutableStateOf(false) }
        val chapterListState = rememberLazyListState()
        val bookmarkListState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        // Converted here because LocalDensity can only be read during composition. The negative 48
        // dp in pixels goes to scrollToCurrentChapter.
        val volumeHeaderOffsetPx = with(LocalDensity.current) { -48.dp.roundToPx() }
        // Runs once the book is loaded, and again if it changes. useReplace is true only when at
        // least one enabled title rule matched the book.
        LaunchedEffect(book) {
            val current = book ?: return@LaunchedEffect
            withContext(Dispatchers.IO) {
                chapterList.value = appDb.bookChapterDao.getChapterList(bookUrl)
                val rules = appDb.replaceRuleDao.findEnabledByTitleScope(current.name, current.origin)
                titleContext.value = TocTitleContext(rules, rules.isNotEmpty(), current)
                cacheFileNames.value = BookHelp.getChapterFiles(current)
            }
        }
        // A change to the list, the search or the folded set relaunches the effect and cancels any
        // run still going.
        LaunchedEffect(chapterList.value, query.value, collapsed.value) {
            refreshVisibleChapters(chapterList, query, collapsed.value, visibleChapters)
        }
        LaunchedEffect(visibleChapters.value, titleContext.value) {
            loadChapterTitleMap(visibleChapters, titleContext, chapterTitleMap)
        }
        LaunchedEffect(visibleChapters.value, cacheFileNames.value) {
            updateChapterCacheMap(bookState, visibleChapters, cacheFileNames, chapterCacheMap)
        }
        // Keyed on the page and the search too, so the bookmarks helper reruns on switching tabs
        // or typing.
        LaunchedEffect(book, page.value, query.value) {
            loadBookmarks(bookmarkListState, bookState, page, query, bookmarksLoaded, bookmarks)
        }
        // opens at the current chapter once the list is there
        val opened = remember { mutableStateOf(false) }
        // opened lets this scroll happen only on the first non-empty list. Later searches or
        // folding then never jump back to the current chapter.
        LaunchedEffect(visibleChapters.value) {
            val current = book ?: return@LaunchedEffect
            if (opened.value || visibleChapters.value.isEmpty()) return@LaunchedEffect
            opened.value = true
            scrollToCurrentChapter(chapterListState, current, volumeHeaderOffsetPx, visibleChapters, hasVolumes)
        }
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth()) {
                TocPage.entries.forEach { tab ->
                    Text(
                        stringResource(if (tab == TocPage.Chapters) R.string.chapter_list else R.string.bookmark),
                        Modifier.weight(1f).clickable { page.value = tab }.padding(12.dp),
                        fontWeight = if (page.value == tab) FontWeight.Bold else FontWeight.Normal,
                    )
                }
                // The top and end buttons are shown only on the chapter page.
                if (page.value == TocPage.Chapters) {
                    Text("⤒", Modifier.clickable { scope.launch { scrollToTop(chapterListState) } }.padding(12.dp))
                    Text("⤓", Modifier.clickable { scope.launch { scrollToLastChapter(chapterListState, visibleChapters) } }.padding(12.dp))
                }
            }
            // One search field serves both pages. Its value is a key of both the chapter effect
            // and the bookmark effect.
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                singleLine = true, label = { Text(stringResource(R.string.search)) })
            if (page.value == TocPage.Chapters) {
                LazyColumn(Modifier.fillMaxSize(), chapterListState) {
                    items(visibleChapters.value, key = { it.url }) { chapter ->
                        val title = chapterTitleMap.value[chapter.primaryStr()] ?: chapter.title
                        // A volume row shows ▸ when it is folded and ▾ when it is open.
                        if (chapter.isVolume) {
                            Text(
                                (if (chapter.index in collapsed.value) "▸ " else "▾ ") + title,
                                Modifier.fillMaxWidth().clickable {
                                    // Takes the index out when it is folded and adds it otherwise.
                                    // The new set relaunches the visible-rows effect.
                                    collapsed.value = collapsed.value.let { if (chapter.index in it) it - chapter.index else it + chapter.index }
                                }.padding(16.dp, 12.dp),
                                fontWeight = FontWeight.Bold,
                            )
                        } else {
                            // A chapter gets ✓ when the cache map holds true for its primaryStr.
                            // The book's current chapter is drawn bold.
                            Text(
                                title + if (chapterCacheMap.value[chapter.primaryStr()] == true) " ✓" else "",
                                Modifier.fillMaxWidth().clickable { finishWith(chapter.index, 0) }.padding(16.dp, 12.dp),
                                fontWeight = if (chapter.index == book?.durChapterIndex) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(), bookmarkListState) {
                    // Bookmark rows are keyed by their time.
                    items(bookmarks.value, key = { it.time }) { bookmark ->
                        Column(Modifier.fillMaxWidth().clickable { finishWith(bookmark.chapterIndex, bookmark.chapterPos) }.padding(16.dp, 8.dp)) {
                            Text(bookmark.chapterName)
                            Text(bookmark.bookText, color = Color.Gray, maxLines = 2)
                        }
                    }
                }
            }
        }
    }
}

/** How the TOC shows titles: the book's title rules, whether they apply, and the book they apply to. */
data class TocTitleContext(val replaceRules: List<ReplaceRule>, val useReplace: Boolean, val replaceBook: Book?)

/**
 * The rows shown: with a search, the chapters whose title holds it (no volumes); else every
 * volume and the chapters of the volumes not in [collapsed] (volume indexes).
 */
fun visibleChapters(chapters: List<BookChapter>, query: String, collapsed: Set<Int>): List<BookChapter> {
    /**
     * The search is trimmed and matched without regard to case, and volumes are left out. For
     * example, " ch " matches the title "Chapter 1".
     */
    if (query.isNotBlank()) return chapters.filter { !it.isVolume && it.title.contains(query.trim(), true) }
    /**
     * hidden is set at each volume and carries over to the chapters after it until the next
     * volume. For example, volumes 0 and 3 with chapters 1, 2 and 4, and collapsed {0}, show 0, 3
     * and 4. Chapters before the first volume always show.
     */
    var hidden = false
    return chapters.filter { chapter ->
        if (chapter.isVolume) {
            hidden = chapter.index in collapsed
            true
        } else !hidden
    }
}

/** The row of the chapter [durChapterIndex] (of its volume when that is collapsed), 0 when none is before it. */
fun visiblePositionOf(chapters: List<BookChapter>, durChapterIndex: Int): Int =
    chapters.indexOfLast { it.index <= durChapterIndex }.coerceAtLeast(0)
