/*
 * Inserts imported custom buttons after the current highest order, skips any whose trimmed name or
 * script is blank, and returns the row ids from the inserts.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadMenuCustomButton

internal fun importButtonsToDb(buttons: List<ReadMenuCustomButton>): List<Long> {
    // With a stored maximum of 5, buttons get orders 6, 7, 8; the counter advances even for
    // skipped buttons, so orders can have gaps.
    var order = (appDb.readMenuCustomButtonDao.maxOrder() ?: 0) + 1
    return buttons.mapNotNull { button ->
        button.copy(
            id = 0,
            name = button.name.trim(),
            order = order++,
            lastUpdateTime = System.currentTimeMillis()
        ).takeIf { it.name.isNotBlank() && it.script.isNotBlank() }
            ?.let { appDb.readMenuCustomButtonDao.insert(it) }
    }
}
