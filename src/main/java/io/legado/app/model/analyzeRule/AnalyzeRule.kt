package io.legado.app.model.analyzeRule

import com.jayway.jsonpath.JsonPath
import io.legado.app.data.entities.BaseSource
import org.jsoup.Jsoup
import org.jsoup.internal.StringUtil
import org.jsoup.nodes.Element
import org.mozilla.javascript.NativeArray

/**
 * Reads a page by the rules of a source. A JSON page is read with JSONPath (`$.…` or `@json:…`),
 * an HTML page with CSS selectors (`selector@attribute`, where the attribute is `text`, `ownText`,
 * `html`, `all` or an attribute name; `@css:` may lead). `@js:` runs a script over `result` (the
 * page, the entry, or what the rule before it read); `##regex##replacement` ends a rule.
 */
class AnalyzeRule(
    private val content: String,
    private val baseUrl: String,
    private val source: BaseSource? = null,
) {
    private val root: Any by lazy {
        val text = content.trim()
        if (text.startsWith("{") || text.startsWith("[")) JsonPath.parse(text).json<Any>() else Jsoup.parse(content, baseUrl)
    }

    /** The entries [rule] selects in the page. */
    fun getElements(rule: String): List<Any> {
        val (main, js) = splitJs(rule.trim())
        var result: Any? = if (main.isEmpty()) content else select(root, main)
        if (js != null) result = evalJS(js, result)
        return when (result) {
            null -> emptyList()
            is NativeArray -> result.toList().filterNotNull()
            is List<*> -> result.filterNotNull()
            is Element -> listOf(result)
            else -> listOf(result)
        }
    }

    /**
     * The text that [rule] reads from [element] (the whole page when null); with [isUrl] it is
     * made absolute against the page's URL.
     */
    fun getString(rule: String?, element: Any? = null, isUrl: Boolean = false): String {
        if (rule.isNullOrBlank()) return ""
        val parts = rule.trim().split("##")
        val (main, js) = splitJs(parts[0])
        var result: Any? = if (main.isEmpty()) element ?: content else select(element ?: root, main)
        if (js != null) result = evalJS(js, result)
        var text = when (result) {
            null -> ""
            is List<*> -> result.joinToString("\n") { textOf(it) }
            else -> textOf(result)
        }.trim()
        if (parts.size > 1 && parts[1].isNotEmpty()) text = text.replace(Regex(parts[1]), parts.getOrElse(2) { "" })
        return if (isUrl && text.isNotEmpty()) StringUtil.resolve(baseUrl, text) else text
    }

    private fun splitJs(rule: String): Pair<String, String?> {
        val index = rule.indexOf("@js:", ignoreCase = true)
        return if (index < 0) rule to null else rule.substring(0, index).trim() to rule.substring(index + 4)
    }

    private fun select(target: Any, rule: String): Any? = when {
        rule.startsWith("@json:", true) -> readJson(target, rule.substring(6))
        rule.startsWith("$") -> readJson(target, rule)
        target !is Element -> readJson(target, "$.$rule")
        else -> selectCss(target, rule.removePrefix("@css:").removePrefix("@CSS:").trim())
    }

    private fun readJson(target: Any, path: String): Any? =
        runCatching { JsonPath.read<Any?>(if (target is String) JsonPath.parse(target).json() else target, path) }.getOrNull()

    /** `selector@attr`: the elements that match, or the attribute read from each of them. */
    private fun selectCss(element: Element, rule: String): Any? {
        val at = rule.lastIndexOf('@')
        val attr = if (at >= 0) rule.substring(at + 1).trim() else null
        val selector = if (at >= 0) rule.substring(0, at).trim() else rule
        val elements = if (selector.isEmpty()) listOf(element) else element.select(selector).toList()
        return when (attr) {
            null -> elements
            "text" -> elements.joinToString("\n") { it.text() }
            "ownText" -> elements.joinToString("\n") { it.ownText() }
            "html" -> elements.joinToString("\n") { it.html() }
            "all" -> elements.joinToString("\n") { it.outerHtml() }
            else -> elements.map { it.attr(attr) }.firstOrNull { it.isNotEmpty() }.orEmpty()
        }
    }

    private fun textOf(value: Any?): String = when (value) {
        null -> ""
        is Element -> value.text()
        is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }

    private fun evalJS(js: String, result: Any?): Any? {
        val bindings: com.script.SimpleBindings.() -> Unit = {
            put("result", result)
            put("src", content)
            put("baseUrl", baseUrl)
        }
        return if (source != null) source.evalJS(js, bindings)
        else com.script.rhino.RhinoContext.eval(js, com.script.SimpleBindings().apply(bindings))
    }
}
