/*
 * Parses a JSON object of string variables for one rule and replaces the stored variables off the
 * main thread. It then reports success and refreshes reading, or shows the error.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.R
import io.legado.app.utils.GSON
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 保存规则变量。
internal suspend fun ParagraphRuleManageActivity.saveVars(
    raw: String,
    ruleId: Long
) {
    runCatching {
        val type = RuleVarsTypeToken().type
        // Blank input saves an empty map, which clears all of the rule's variables.
        if (raw.isBlank()) emptyMap() else GSON.fromJson<Map<String, String>>(raw, type)
    }.mapCatching { values ->
        withContext(Dispatchers.IO) {
            saveRuleVars(ruleId, values)
        }
    }.onSuccess {
        toastOnUi(R.string.success)
        refreshReadBookIfNeeded()
    }.onFailure {
        // Both parse and save failures land here, and the wrong-format text is shown when the
        // error has no message.
        toastOnUi(it.localizedMessage ?: getString(R.string.wrong_format))
    }
}
