/*
 * Draws one search result as a clickable Compose row, with the click action supplied by the
 * caller. A fixed 54×72 dp cover comes first, then a 12 dp gap, then a text column of name,
 * details line and intro.
 */
package io.legado.app.ui.book.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.data.entities.SearchBook
import io.legado.app.ui.widget.compose.BookCoverImage

/** One book of a result list: cover, name, author and kind, intro; [extra] is a note such as the source count. */
@Composable
internal fun SearchBookRow(book: SearchBook, extra: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp)) {
        // clipToBounds keeps the cover image inside its 54×72 dp box.
        BookCoverImage(book.coverUrl, book.name, book.author, book.origin, Modifier.size(54.dp, 72.dp).clipToBounds(), searchBook = true)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the cover, so long texts end
        // in an ellipsis rather than pushing past the row.
        Column(Modifier.weight(1f)) {
            Text(book.name, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A missing author or kind drops out of the line, and an empty extra becomes null, so
            // no separator dangles. For example, author "A", no kind and extra "3" give "A · 3".
            Text(listOfNotNull(book.author, book.kind, extra.ifEmpty { null }).joinToString(" · "),
                fontSize = 13.sp, color = Color.Gray, maxLines = 1)
            Text(book.intro.orEmpty(), fontSize = 13.sp, color = Color.Gray, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
