/*
 * Deletes one custom read-menu button row through the app database's button DAO.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadMenuCustomButton

internal fun deleteCustomButtonFromDb(button: ReadMenuCustomButton) {
    appDb.readMenuCustomButtonDao.delete(button)
}
