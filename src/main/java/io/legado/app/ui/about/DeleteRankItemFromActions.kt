/*
 * Deletes read records by the rank item's display name, the same call deleteRankItem makes.
 */
package io.legado.app.ui.about

import io.legado.app.data.appDb

internal fun deleteRankItemFromActions(item: ReadRecordRankItem) {
    appDb.readRecordDao.deleteByName(item.displayName)
}
