/*
 * Draws one discovery book either as a grid cell or as a list row, from a SearchBook and the
 * shelf's render config. Both versions remember their latest bounds in the root from
 * onGloballyPositioned. A long press hands those bounds to onBoundsMeasured, while a plain click
 * passes the book to onBookClick. The cover is drawn by BookCoverImage with the fragment and
 * lifecycle passed in, and renderConfig's palette colours every text.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.legado.app.R
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.widget.compose.BookCoverImage

/** A grid cell of the discovery books: cover and name; a long press reports where it stands, for the preview. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExploreGridBookItem(
    book: SearchBook,
    renderConfig: BookshelfListRenderConfig,
    fragment: Fragment,
    lifecycle: Lifecycle,
    onBookClick: (SearchBook) -> Unit,
    onBoundsMeasured: (Rect) -> Unit,
) {
    // A one-slot array kept across recompositions holds the bounds; writing into it causes no
    // recomposition on each layout pass. Until the first layout it stays null, so a long press
    // before then reports nothing.
    val bounds = remember { arrayOfNulls<Rect>(1) }
    // The modifier order matters: positioning and clicks come before padding, so the measured
    // bounds and the touch area both cover the whole cell including its 4 dp padding.
    Column(
        Modifier.fillMaxWidth()
            .onGloballyPositioned { bounds[0] = it.boundsInRoot() }
            .combinedClickable(onClick = { onBookClick(book) }, onLongClick = { bounds[0]?.let(onBoundsMeasured) })
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The cover fills the cell's width at a 3:4 width-to-height ratio, so a 120 dp wide cell
        // gets a 160 dp tall cover.
        BookCoverImage(
            book.coverUrl, book.name, book.author, book.origin, Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(4.dp)),
            fragment = fragment, lifecycle = lifecycle, searchBook = true
        )
        // Long names wrap to at most two lines and end in an ellipsis.
        Text(book.name, color = renderConfig.palette.primaryText, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A list row of the discovery books: cover, name, author and the "in bookshelf" mark; style 1
 * adds the intro. A long press reports where the row stands, for the preview.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExploreBookListItem(
    book: SearchBook,
    inBookshelf: Boolean,
    listItemStyle: Int,
    renderConfig: BookshelfListRenderConfig,
    fragment: Fragment,
    lifecycle: Lifecycle,
    onBookClick: (SearchBook) -> Unit,
    onBoundsMeasured: (Rect) -> Unit,
) {
    val palette = renderConfig.palette
    // Same holder as in the grid cell: the row's last bounds, read only when a long press happens.
    val bounds = remember { arrayOfNulls<Rect>(1) }
    Row(
        Modifier.fillMaxWidth()
            .onGloballyPositioned { bounds[0] = it.boundsInRoot() }
            .combinedClickable(onClick = { onBookClick(book) }, onLongClick = { bounds[0]?.let(onBoundsMeasured) })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // In a row the cover has a fixed 60 by 80 dp size, the same 3:4 shape as the grid cover.
        BookCoverImage(
            book.coverUrl, book.name, book.author, book.origin, Modifier.size(60.dp, 80.dp).clip(RoundedCornerShape(4.dp)),
            fragment = fragment, lifecycle = lifecycle, searchBook = true
        )
        // weight(1f) gives the text column all the width left after the cover and the 10 dp gap,
        // so the one-line name ellipsizes at the row's edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(book.name, color = palette.primaryText, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(book.author, color = palette.secondaryText, fontSize = 12.sp, maxLines = 1)
            // The mark depends only on the caller's flag; this composable does no shelf lookup
            // itself.
            if (inBookshelf) Text(stringResource(R.string.in_bookshelf), color = palette.accent, fontSize = 12.sp)
            // Any listItemStyle other than 1 leaves the intro out.
            if (listItemStyle == 1) {
                // A null intro shows as an empty line that still takes its 2 dp spacing.
                Text(book.intro.orEmpty(), color = palette.secondaryText, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
