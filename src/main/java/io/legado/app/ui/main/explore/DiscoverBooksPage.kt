/*
 * Draws one source's discovery books as a Compose list or a three-column grid, with the source's
 * tag row always as the first item. It reads its books, tags and version counters from
 * ExploreFragment state. A change to the reset counter scrolls back to the top, and LoadMoreAtEnd
 * asks the fragment for the next page when the last book scrolls into view. A long press fills the
 * preview state, which the overlay drawn above the list shows until it is dismissed or opened.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.main.bookshelf.compose.rememberBookshelfListRenderConfig
import io.legado.app.ui.widget.compose.SearchBookPreviewOverlay
import io.legado.app.ui.widget.compose.SearchBookPreviewState

/**
 * The modern discovery page's books in the list (layout 1) or grid (layout 3): the source's tags
 * first, then the books; the end of the list loads the next page, a long press previews a book.
 */
@Composable
internal fun DiscoverBooksPage(fragment: ExploreFragment, layout: Int) {
    // A suite stands in place of one source's books.
    if (fragment.currentSuite.value != null) return
    // The same render config as the bookshelf, so colours and item styling match.
    val renderConfig = rememberBookshelfListRenderConfig()
    val lifecycle = fragment.viewLifecycleOwner.lifecycle
    val books = fragment.composeDiscoverBooks.value
    // Only the list's content is keyed on this counter, so a change to the shelf redraws the
    // list's on-shelf marks; the grid content is not rebuilt for it.
    val shelfVersion = fragment.composeDiscoverBookshelfVersion.intValue
    // A new value starts the LaunchedEffects below again, scrolling back to the top; they also run
    // once on first composition.
    val resetVersion = fragment.composeDiscoverResetVersion.intValue
    // Remembered per fragment so that the item content sees the same lambda on each recomposition.
    val onBookClick: (SearchBook) -> Unit = remember(fragment) { { fragment.showBookInfo(it) } }
    val preview = remember { mutableStateOf<SearchBookPreviewState?>(null) }
    // Books are keyed by their URL and all share one content type, so rows are matched and reused
    // across updates.
    val key: (Any) -> Any = remember { { (it as SearchBook).bookUrl } }
    val contentType: (Any) -> Any? = remember { { "book" } }
    Box(Modifier.fillMaxSize()) {
        if (layout == 1) {
            val state = rememberLazyListState()
            // The item content is built again only when the books, the shelf counter or the config
            // change.
            val content = remember(books, shelfVersion, renderConfig) {
                ExploreModernListItemContent(
                    books, fragment::isDiscoverBookInBookshelf, 1, renderConfig, fragment, lifecycle, onBookClick, preview
                )
            }
            LaunchedEffect(resetVersion) { state.scrollToItem(0) }
            // The tag row takes index 0, so the last book is at index books.size.
            LoadMoreAtEnd(fragment, books.size) { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            LazyColumn(Modifier.fillMaxSize(), state) {
                // The tag row has a fixed key, so it keeps its identity as pages of books are
                // added.
                item(key = "tags") { DiscoverTagRow(fragment, renderConfig) }
                items(
                    books.size,
                    key = ExploreModernListItemKey(key, books),
                    contentType = ExploreModernListItemContentType(contentType, books)
                ) { content(this, it) }
            }
        } else {
            val state = rememberLazyGridState()
            val content = remember(books, renderConfig) {
                ExploreModernGridItemContent(books, renderConfig, fragment, lifecycle, onBookClick, preview)
            }
            LaunchedEffect(resetVersion) { state.scrollToItem(0) }
            LoadMoreAtEnd(fragment, books.size) { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            // The grid always has three columns, whatever the value of layout other than 1.
            LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize(), state) {
                // The tag row spans the whole grid line instead of taking one cell.
                item(key = "tags", span = { GridItemSpan(maxLineSpan) }) { DiscoverTagRow(fragment, renderConfig) }
                items(
                    books.size,
                    key = ExploreModernGridItemKey(key, books),
                    span = ExploreModernGridItemSpan({ _, _ -> GridItemSpan(1) }, books),
                    contentType = ExploreModernGridItemContentType(contentType, books)
                ) { content(this, it) }
            }
        }
        // Drawn inside the Box after the list, so the preview lies above it; opening clears the
        // preview first and then shows the book's info.
        SearchBookPreviewOverlay(
            preview.value, renderConfig, fragment, lifecycle,
            onDismissed = { preview.value = null },
            onOpen = {
                preview.value = null
                onBookClick(it)
            }
        )
    }
}

/** Asks for the next page once the last item (the tag row counts as the first) comes into view. */
@Composable
private fun LoadMoreAtEnd(fragment: ExploreFragment, bookCount: Int, lastVisible: () -> Int?) {
    // Keyed on the count, so each new page restarts the watcher with the new size. snapshotFlow
    // only emits when the index changes, so resting at the end does not ask again until the count
    // changes.
    LaunchedEffect(bookCount) {
        // With 20 books, the last book is at index 20, so a last visible index of 20 or more asks
        // for more; with no books, only the tag row is visible and nothing is asked.
        snapshotFlow(lastVisible).collect { last ->
            if (last != null && bookCount > 0 && last >= bookCount) fragment.loadMoreDiscoverBooks()
        }
    }
}

/** The source's tags in one scrolling row; the open tag is in the accent colour. */
@Composable
private fun DiscoverTagRow(fragment: ExploreFragment, renderConfig: BookshelfListRenderConfig) {
    // The tags come paired with the index of the selected one.
    val (tags, selected) = fragment.composeDiscoverTags.value
    val palette = renderConfig.palette
    // The row scrolls sideways on its own, so any number of tags fits in one line.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 4.dp)) {
        tags.forEachIndexed { index, item ->
            Text(
                item.text,
                Modifier.clickable { fragment.onDiscoverTagClick(item) }.padding(horizontal = 12.dp, vertical = 8.dp),
                color = if (index == selected) palette.accent else palette.primaryText,
                fontSize = 14.sp
            )
        }
    }
}
