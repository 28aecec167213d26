package io.legado.app.help.book

import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book

/**
 * A chapter's text as the reader shows it: the book's enabled content replace rules applied in
 * their order, then split into paragraphs (blank lines dropped, each line trimmed).
 */
object ContentProcessor {

    fun getContent(book: Book, content: String): List<String> {
        var text = content
        appDb.replaceRuleDao.findEnabledByContentScope(book.name, book.origin).forEach { rule ->
            if (rule.pattern.isEmpty()) return@forEach
            text = runCatching {
                if (rule.isRegex) text.replace(rule.pattern.toRegex(), rule.replacement)
                else text.replace(rule.pattern, rule.replacement)
            }.getOrElse {
                AppLog.put("替换规则出错: ${rule.name}", it)
                text
            }
        }
        return text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    }
}
