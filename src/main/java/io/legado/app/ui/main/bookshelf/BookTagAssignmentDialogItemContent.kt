/*
 * Renders one row of a book picker. The indexed item is cast to BookTagInfo, and clicking the row
 * adds its bookUrl to the shared selection or removes it. The supporting text joins the author and
 * the tag names, so an author A with tags x and y shows as "A  ·  x · y".
 */
package io.legado.app.ui.main.bookshelf

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign

import io.legado.app.data.dao.BookTagInfo
import io.legado.app.help.book.BookTagHelper
import io.legado.app.ui.widget.compose.LegadoMiuixChoiceRow
import io.legado.app.ui.widget.compose.LegadoMiuixPalette

class BookTagAssignmentDialogItemContent(private val items: List<Any>, private val palette: LegadoMiuixPalette, private val selectedUrls: MutableState<Set<String>>) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // Every item must be a BookTagInfo, or the cast throws.
    val book = items[index] as BookTagInfo
    // Selection is keyed by bookUrl, so entries that share a URL are checked together.
    val selected = book.bookUrl in selectedUrls.value
    // Supporting line: author and current tags, each part only when present
    LegadoMiuixChoiceRow(title = book.name, selected = selected, palette = palette, supporting = listOfNotNull(book.author.takeIf { it.isNotBlank() }, BookTagHelper.parse(book.customTag).takeIf { it.isNotEmpty() }?.joinToString(" · ")).joinToString("  ·  "), onClick = { selectedUrls.value = if (selected) selectedUrls.value - book.bookUrl else selectedUrls.value + book.bookUrl }, textAlign = TextAlign.Start) 
  }
}
