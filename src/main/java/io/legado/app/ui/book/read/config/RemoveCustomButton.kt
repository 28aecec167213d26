/*
 * Deletes a custom button from the database on the IO dispatcher, then drops its reference from
 * both rows of the current layout, saves that layout and shows a success toast.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.R
import io.legado.app.data.entities.ReadMenuCustomButton
import io.legado.app.ui.book.read.ReadMenuButtonConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadMenuButtonManageActivity.removeCustomButton(
    button: ReadMenuCustomButton,
    ref: ReadMenuButtonConfig.ButtonRef
) {
    withContext(Dispatchers.IO) {
        deleteCustomButtonFromDb(button)
    }
    // A layout entry is removed only when both type and id match, so entries of another type with
    // the same id stay.
    saveLayout(
        layout.copy(
            firstRow = layout.firstRow.filterNot { it.type == ref.type && it.id == ref.id },
            secondRow = layout.secondRow.filterNot { it.type == ref.type && it.id == ref.id }
        )
    )
    toastOnUi(R.string.delete_success)
}
