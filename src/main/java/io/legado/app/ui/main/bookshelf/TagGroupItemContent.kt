/*
 * Draws the card for the tag at a given lazy list index and binds the shared name-based callbacks
 * to that tag. Visibility, book management and deletion each go through a handler that adds the
 * tag's name.
 */
package io.legado.app.ui.main.bookshelf

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.legado.app.ui.widget.compose.AppManagementPalette

internal class TagGroupItemContent(
    private val items: List<BookshelfTagItemUi>,
    private val palette: AppManagementPalette,
    private val onTagVisibilityChange: (String, Boolean) -> Unit,
    private val onManageBooks: (String) -> Unit,
    private val onDeleteTag: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tag = items[index]
        // Each handler is remembered with its callback and tag as keys, so TagCard gets the same
        // instance on every recomposition until one of them changes.
        TagCard(
            tag = tag,
            palette = palette,
            onVisibleChange = remember(onTagVisibilityChange, tag) {
                TagVisibilityChangeHandler(onTagVisibilityChange, tag)
            },
            onManageBooks = remember(onManageBooks, tag) { ManageBooksHandler(onManageBooks, tag) },
            onDeleteTag = remember(onDeleteTag, tag) { DeleteTagHandler(onDeleteTag, tag) }
        )
    }
}
