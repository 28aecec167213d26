/*
 * Draws one card in the AI search book results row, taking the book at the given index from the
 * list it was built with. Tapping the card builds a SearchBook from the result's fields and hands
 * it to SearchBookOpenHelper, then calls onDismiss, so the open request is issued before the
 * surrounding UI closes. Colors, corner radius and stroke width all come from the shared
 * AiComposeStyle.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.book.SearchBookOpenHelper
import io.legado.app.ui.widget.compose.BookCoverImage
import io.legado.app.ui.widget.image.CoverImageView

internal class BookResultItemContent(
    private val items: List<AiSearchBookUi>,
    private val style: AiComposeStyle,
    private val context: Context,
    private val onDismiss: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, since an out-of-range index makes List.get throw
        // IndexOutOfBoundsException.
        val book = items[index]
        Surface(
            modifier = Modifier
                .width(138.dp)
                .clickable {
                    // Only five fields are copied into the SearchBook. The last argument is true
                    // just when target equals "video"; any other value, blank included, gives
                    // false.
                    SearchBookOpenHelper.open(
                        context,
                        SearchBook(
                            bookUrl = book.bookUrl,
                            origin = book.origin,
                            originName = book.originName,
                            name = book.name,
                            author = book.author
                        ),
                        book.target == "video"
                    )
                    onDismiss()
                },
            shape = RoundedCornerShape(style.metrics.chipRadius),
            color = style.colors.background.copy(alpha = 0.1f),
            border = BorderStroke(style.metrics.strokeWidth, style.colors.stroke)
        ) {
            Column(
                modifier = Modifier.padding(9.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // aspectRatio 0.75 makes the height equal to the width divided by 0.75. With the
                // 138dp card minus 9dp padding on each side, the cover is 120dp wide and 160dp
                // tall.
                BookCoverImage(
                    coverUrl = book.coverUrl,
                    name = book.name,
                    author = book.author,
                    sourceOrigin = book.origin,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.75f),
                    coverStyle = CoverImageView.CoverStyle.GRID,
                    searchBook = true
                )
                Text(
                    text = book.name,
                    modifier = Modifier.padding(top = 8.dp),
                    color = style.colors.primaryText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Blank parts are dropped before joining, so author "A" with a blank origin name
                // shows just "A", and when both are blank the line is empty.
                Text(
                    text = listOf(book.author, book.originName)
                        .filter { it.isNotBlank() }
                        .joinToString(" · "),
                    color = style.colors.secondaryText,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

            }
        }
    }
}
