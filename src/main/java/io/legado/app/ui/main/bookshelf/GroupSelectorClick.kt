/*
 * Click handler that passes the bound group's groupId to onSelect.
 */
package io.legado.app.ui.main.bookshelf

internal class GroupSelectorClick(private val onSelect: (Long) -> Unit, private val group: BookshelfTagGroupUi) : () -> Unit {
  override fun invoke() = onSelect(group.groupId)
}
