/*
 * Removes one paragraph rule and its related rows on the IO dispatcher, then refreshes the open
 * book if needed and reloads the rule list.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ParagraphRuleManageActivity.deleteRuleAndReload(rule: ParagraphRule) {
    withContext(Dispatchers.IO) {
        appDb.paragraphRuleDao.deleteWithRelations(rule)
    }
    refreshReadBookIfNeeded()
    load()
}
