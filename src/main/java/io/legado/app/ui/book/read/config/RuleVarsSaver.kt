/*
 * Replaces every stored variable of a rule with the given map.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRuleVar

// 写入规则变量：先清空再写入。
internal suspend fun saveRuleVars(ruleId: Long, values: Map<String, String>) {
    // Deleting first drops keys absent from the new map, so an empty map leaves none.
    appDb.paragraphRuleDao.deleteVars(ruleId)
    values.forEach { (key, value) ->
        appDb.paragraphRuleDao.putVar(ParagraphRuleVar(ruleId, key, value))
    }
}
