/*
 * Turns one paragraph rule on or off for a single book by adding or removing its per-book link
 * row.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookParagraphRule
import io.legado.app.data.entities.ParagraphRule

// 按书启用/禁用段落规则。
internal suspend fun ParagraphRuleManageActivity.toggleParagraphRule(
    enable: Boolean,
    url: String,
    rule: ParagraphRule
) {
    if (enable) {
        // The stored order is the rule's current position in the adapter list, or -1 if the rule
        // is not in that list.
        appDb.paragraphRuleDao.insertBookRule(
            BookParagraphRule(
                bookUrl = url,
                ruleId = rule.id,
                enabled = true,
                order = adapter.items.indexOfFirst { it.id == rule.id }
            )
        )
    } else {
        // Disabling deletes the link row rather than storing enabled = false.
        appDb.paragraphRuleDao.deleteBookRule(url, rule.id)
    }
}
