/*
 * Returns all paragraph rules and, when a book URL is set, caches the ids of that book's enabled
 * rules.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRule

internal fun ParagraphRuleManageActivity.loadRules(): List<ParagraphRule> {
    bookUrl?.let {
        enabledIds = appDb.paragraphRuleDao.enabledRuleIdsForBook(it).toSet()
    }
    return appDb.paragraphRuleDao.all()
}
