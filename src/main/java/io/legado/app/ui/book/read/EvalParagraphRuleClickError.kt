/*
 * Records a paragraph-rule click failure, with its throwable, in the app log.
 */
package io.legado.app.ui.book.read

import io.legado.app.constant.AppLog

internal fun evalParagraphRuleClickError(e: Throwable) {
    AppLog.put("ParagraphRule pclick error: ${e.localizedMessage}", e, true)
}
