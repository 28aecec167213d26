/*
 * Holds how one imported book source relates to an existing local source.
 */
package io.legado.app.ui.association

import io.legado.app.data.entities.BookSourcePart

data class BookSourceImportConflict(
    val localSource: BookSourcePart?,
    val selectedByDefault: Boolean,
    val isNew: Boolean,
    val isUpdate: Boolean,
)
