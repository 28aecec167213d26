/*
 * Renders one row of a tag picker. The item at the given index is cast to a String tag and shown
 * as a choice row, and clicking the row adds the tag to the shared selection set or removes it.
 */
package io.legado.app.ui.main.bookshelf

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign

import io.legado.app.ui.widget.compose.LegadoMiuixChoiceRow
import io.legado.app.ui.widget.compose.LegadoMiuixPalette

class BookTagAddDialogItemContent(private val items: List<Any>, private val palette: LegadoMiuixPalette, private val selectedTags: MutableState<Set<String>>) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The cast throws ClassCastException unless every item is a String.
    val tag = items[index] as String
    // Membership in the shared set decides the check state, so duplicate tags in items show and
    // toggle together.
    val selected = tag in selectedTags.value
    // Clicking toggles the tag in the selection
    LegadoMiuixChoiceRow(title = tag, selected = selected, palette = palette, onClick = { selectedTags.value = if (selected) selectedTags.value - tag else selectedTags.value + tag }, textAlign = TextAlign.Start) 
  }
}
