/*
 * Inserts the given rules through the same helper used for imports.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.ParagraphRule

internal fun ParagraphRuleManageActivity.insertRules(rules: List<ParagraphRule>) {
    insertImportedRules(rules)
}
