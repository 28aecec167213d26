package io.legado.app.ui.main.explore

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.legado.app.R
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.main.bookshelf.compose.rememberBookshelfListRenderConfig
import io.legado.app.ui.widget.compose.BookCoverImage
import io.legado.app.ui.widget.compose.SearchBookPreviewOverlay
import io.legado.app.ui.widget.compose.SearchBookPreviewState
import androidx.compose.ui.res.stringResource

/** The current suite's widgets, each on a panel of the suite's opacity. */
@Composable
internal fun DiscoverySuitePage(fragment: ExploreFragment) {
    val suite = fragment.currentSuite.value ?: return
    val renderConfig = rememberBookshelfListRenderConfig()
    val palette = renderConfig.palette
    val lifecycle = fragment.viewLifecycleOwner.lifecycle
    val onBookClick: (SearchBook) -> Unit = remember(fragment) { { fragment.showBookInfo(it) } }
    val preview = remember { mutableStateOf<SearchBookPreviewState?>(null) }
    val onPreview: (SearchBook, Rect?) -> Unit = remember(fragment) { { book, bounds -> preview.value = SearchBookPreviewState(book, bounds) } }
    val openTarget = remember(fragment) { openSuiteTargetRef(fragment) }
    val refresh = remember(fragment) { refreshSuiteWidgetRef(fragment) }
    val radiusPx = with(LocalDensity.current) { palette.panelRadius.toPx() }
    val panel = Color(palette.rowColor).let { it.copy(alpha = (it.alpha * suite.opacityMultiplier).coerceIn(0f, 1f)) }
    val widgets = suite.widgets.sortedWith(WidgetOrderComparator())
    if (widgets.isEmpty()) {
        Text(stringResource(R.string.discovery_suite_no_widget), Modifier.padding(24.dp), color = palette.secondaryText)
        return
    }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(widgets, key = { it.id }) { widget ->
                Column(
                    Modifier.fillMaxWidth()
                        .background(panel, RoundedCornerShape(palette.panelRadius))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(Modifier.fillMaxWidth()) {
                        Text(
                            widget.title.ifBlank { suiteWidgetTypeName(widget.type) },
                            Modifier.weight(1f),
                            color = palette.primaryText,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = palette.titleFontFamily
                        )
                        if (fragment.composeSuiteLoadingWidgets[widget.id] == true) {
                            Text(stringResource(R.string.loading), color = palette.secondaryText, fontSize = 13.sp)
                        } else if (!isSuiteButtonOnlyWidget(widget)) {
                            Text(
                                stringResource(if (widget.type == DiscoverySuiteWidgetType.RandomDeck.value) R.string.discovery_suite_next_batch else R.string.discovery_suite_refresh),
                                Modifier.clickable { refresh(widget) },
                                color = palette.accent,
                                fontSize = 13.sp
                            )
                        }
                    }
                    when (widget.type) {
                        DiscoverySuiteWidgetType.Tags.value -> {
                            val targets = widget.targets
                            val content = remember(targets, palette, renderConfig) {
                                DiscoverySuiteTagItemContent(targets, palette, renderConfig, radiusPx, openTarget)
                            }
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(
                                    targets.size,
                                    key = DiscoverySuiteTagKey({ it.sourceUrl + "\n" + it.tagUrl }, targets),
                                    contentType = DiscoverySuiteTagContentType({ "tag" }, targets)
                                ) { content(this, it) }
                            }
                        }
                        DiscoverySuiteWidgetType.RankedList.value ->
                            SuiteRankedWidget(fragment, widget, renderConfig, onBookClick, openTarget)
                        DiscoverySuiteWidgetType.RandomDeck.value -> {
                            val books = fragment.composeSuiteWidgetBooks[widget.id].orEmpty()
                            books.chunked(4).forEach { row ->
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    row.forEach { book ->
                                        DiscoverySuiteCoverBookItem(book, widget.id, Modifier.weight(1f), renderConfig, onBookClick, onPreview, fragment, lifecycle)
                                    }
                                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                                }
                            }
                        }
                        else -> {
                            val books = fragment.composeSuiteWidgetBooks[widget.id].orEmpty()
                            val state = rememberLazyListState()
                            val item = remember(books, renderConfig) {
                                DiscoverySuiteHorizontalBookItem(books, renderConfig, onBookClick, onPreview, fragment, lifecycle)
                            }
                            LaunchedEffect(widget.id, books.size) {
                                snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index }.collect { last ->
                                    if (last != null && books.size > 3 && last >= books.size - 2) {
                                        loadMoreSuiteHorizontalWidgetRef(fragment)(widget)
                                    }
                                }
                            }
                            LazyRow(state = state, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                items(
                                    books.size,
                                    key = DiscoverySuiteHorizontalBooksKey({ i, book -> "$i\n${book.bookUrl}" }, books),
                                    contentType = DiscoverySuiteHorizontalBooksContentType(books)
                                ) { item(this, it) }
                            }
                        }
                    }
                }
            }
        }
        // A long-pressed book opens over the page; its open button shows the book's info.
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

/** A ranked widget: the targets as tabs, the chosen target's books as numbered rows. */
@Composable
private fun SuiteRankedWidget(
    fragment: ExploreFragment,
    widget: DiscoverySuiteWidget,
    renderConfig: BookshelfListRenderConfig,
    onBookClick: (SearchBook) -> Unit,
    openTarget: (DiscoverySuiteWidgetTarget) -> Unit,
) {
    val palette = renderConfig.palette
    val targets = widget.validRandomTargets()
    val selected = remember(widget.id) { mutableIntStateOf(0) }
    val shown = remember(widget.id) { mutableStateOf(DEFAULT_RANKED_WIDGET_BOOK_COUNT) }
    val tab = remember(targets, palette) { DiscoverySuiteRankedListItem(targets, selected, palette) }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        items(
            targets.size,
            key = DiscoverySuiteRankedListKey({ i, t -> "$i\n${t.tagUrl}" }, targets),
            contentType = DiscoverySuiteRankedListContentType(targets)
        ) { tab(this, it) }
    }
    val target = targets.getOrNull(selected.intValue) ?: return
    val books = fragment.composeSuiteRankedWidgetBooks[widget.id]?.get(target).orEmpty()
    books.take(shown.value).forEachIndexed { index, book ->
        Row(
            Modifier.fillMaxWidth().clickable { onBookClick(book) }.padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("${index + 1}", color = if (index < 3) palette.accent else palette.secondaryText, fontWeight = FontWeight.Bold)
            Text(book.name, Modifier.weight(1f), color = palette.primaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(book.author, color = palette.secondaryText, fontSize = 12.sp, maxLines = 1)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(stringResource(R.string.discovery_suite_more), Modifier.clickable {
            shown.value += DEFAULT_RANKED_WIDGET_BOOK_COUNT
            if (shown.value > books.size) loadMoreSuiteRankedWidgetRef(fragment)(widget, target)
        }, color = palette.accent, fontSize = 13.sp)
        Text(stringResource(R.string.discovery_suite_open_all), Modifier.clickable { openTarget(target) }, color = palette.accent, fontSize = 13.sp)
    }
}

/** A book as its cover and name; a long press asks for the preview. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DiscoverySuiteCoverBookItem(
    book: SearchBook,
    saveKey: String?,
    modifier: Modifier,
    renderConfig: BookshelfListRenderConfig,
    onClick: (SearchBook) -> Unit,
    onPreview: (SearchBook, Rect?) -> Unit,
    fragment: Fragment,
    lifecycle: Lifecycle,
) {
    val bounds = remember { arrayOfNulls<Rect>(1) }
    Column(
        modifier.onGloballyPositioned { bounds[0] = it.boundsInRoot() }
            .combinedClickable(onClick = { onClick(book) }, onLongClick = { onPreview(book, bounds[0]) }),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        BookCoverImage(
            book.coverUrl, book.name, book.author, book.origin,
            Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(4.dp)),
            fragment = fragment, lifecycle = lifecycle, searchBook = true
        )
        Text(
            book.name,
            color = renderConfig.palette.primaryText,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
internal fun suiteWidgetTypeName(type: String): String = stringResource(
    when (type) {
        DiscoverySuiteWidgetType.RankedList.value -> R.string.discovery_suite_type_ranked
        DiscoverySuiteWidgetType.RandomDeck.value -> R.string.discovery_suite_type_random
        DiscoverySuiteWidgetType.Tags.value -> R.string.discovery_suite_type_tags
        else -> R.string.discovery_suite_type_row
    }
)
