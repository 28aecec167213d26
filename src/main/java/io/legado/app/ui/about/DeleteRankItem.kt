/*
 * Deletes read records by the rank item's display name.
 */
package io.legado.app.ui.about

import io.legado.app.data.appDb

internal fun deleteRankItem(item: ReadRecordRankItem) {
    appDb.readRecordDao.deleteByName(item.displayName)
}
