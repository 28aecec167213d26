/*
 * Returns the bookSourceDao's allEnabled list from the app database unchanged.
 */
package io.legado.app.ui.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource

internal fun enabledBookSources(): List<BookSource> {
    return appDb.bookSourceDao.allEnabled
}
