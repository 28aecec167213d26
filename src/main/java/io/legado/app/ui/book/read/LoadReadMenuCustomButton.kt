/*
 * Looks up a stored read-menu custom button by id; the result is nullable, so callers must handle
 * a missing button.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadMenuCustomButton

fun loadReadMenuCustomButton(id: Long): ReadMenuCustomButton? {
    return appDb.readMenuCustomButtonDao.get(id)
}
