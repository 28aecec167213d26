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
import androidx.compose.runtime.getValue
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

enum class TocPage { Chapters, Bookmarks }

/**
 * A book's TOC (chapters with a mark on the cached ones, search by title, opened at the current
 * chapter) and its bookmarks. A pick returns "index" and "chapterPos" as the result.
 */
class TocActivity : AppCompatActivity() {

    val binding by lazy { ActivityChapterListBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val bookUrl = intent.getStringExtra("bookUrl").orEmpty()
        binding.composeView.setContent { TocScreen(bookUrl) }
    }

    private fun finishWith(index: Int, chapterPos: Int) {
        setResult(RESULT_OK, Intent().putExtra("index", index).putExtra("chapterPos", chapterPos))
        finish()
    }

    @Composable
    private fun TocScreen(bookUrl: String) {
        val book by produceState(null as io.legado.app.data.entities.Book?, bookUrl) {
            value = withContext(Dispatchers.IO) { loadBook(bookUrl) }
        }
        val bookState = rememberUpdatedState(book)
        val page = remember { mutableStateOf(TocPage.Chapters) }
        val query = remember { mutableStateOf("") }
        val chapters by produceState(emptyList<Pair<BookChapter, Boolean>>(), book) {
            val current = book ?: return@produceState
            value = withContext(Dispatchers.IO) {
                appDb.bookChapterDao.getChapterList(bookUrl).map { it to BookHelp.hasContent(current, it) }
            }
        }
        val bookmarks = remember { mutableStateOf(emptyList<Bookmark>()) }
        val bookmarksLoaded = remember { mutableStateOf(false) }
        val chapterListState = rememberLazyListState()
        val bookmarkListState = rememberLazyListState()
        LaunchedEffect(book, page.value, query.value) {
            loadBookmarks(bookmarkListState, bookState, page, query, bookmarksLoaded, bookmarks)
        }
        val shown = chapters.filter { query.value.isBlank() || it.first.title.contains(query.value) }
        LaunchedEffect(chapters.size) {
            val index = shown.indexOfFirst { it.first.index == book?.durChapterIndex }
            if (index >= 0) chapterListState.scrollToItem(index)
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
            }
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                singleLine = true, label = { Text(stringResource(R.string.search)) })
            if (page.value == TocPage.Chapters) {
                LazyColumn(Modifier.fillMaxSize(), chapterListState) {
                    items(shown, key = { it.first.url }) { (chapter, cached) ->
                        Text(
                            chapter.title + if (cached) " ✓" else "",
                            Modifier.fillMaxWidth().clickable { finishWith(chapter.index, 0) }.padding(16.dp, 12.dp),
                            fontWeight = if (chapter.index == book?.durChapterIndex) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(), bookmarkListState) {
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
