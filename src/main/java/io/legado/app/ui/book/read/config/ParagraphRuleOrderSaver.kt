/*
 * Saves the adapter's current order as each rule's global order and, when a book is open, as the
 * order of that book's enabled rules.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookParagraphRule

// 保存段落规则排序（全局 + 当前书键）。
internal suspend fun ParagraphRuleManageActivity.saveParagraphRuleOrder() {
    adapter.items.forEachIndexed { index, rule ->
        if (rule.order != index) {
            appDb.paragraphRuleDao.update(rule.copy(order = index, updateTime = System.currentTimeMillis()))
        }
        bookUrl?.let {
            // Rules not in enabledIds get no per-book row.
            if (enabledIds.contains(rule.id)) {
                appDb.paragraphRuleDao.insertBookRule(BookParagraphRule(it, rule.id, true, index))
            }
        }
    }
}
