/*
 * Serializes a rule's stored variables to a JSON object keyed by variable name.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.utils.GSON

internal fun ParagraphRuleManageActivity.rawVarsJson(rule: ParagraphRule): String {
    // When two variables share a name, associate keeps the last value.
    return GSON.toJson(appDb.paragraphRuleDao.vars(rule.id).associate { it.name to it.value })
}
