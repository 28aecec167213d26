package io.legado.app.data.entities

import com.script.SimpleBindings
import com.script.rhino.RhinoContext
import io.legado.app.help.JsExtensions
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject

/**
 * What every kind of source shares: request headers, a login, a JS library, and running its scripts.
 */
interface BaseSource {
    var concurrentRate: String?
    var loginUrl: String?
    var loginUi: String?
    var header: String?
    var enabledCookieJar: Boolean?
    var jsLib: String?

    fun getTag(): String

    fun getKey(): String

    /**
     * The headers of each request: [header] is a JSON object, or a script (`@js:` or `<js>…</js>`)
     * that returns one.
     */
    fun getHeaderMap(): Map<String, String> {
        val text = header?.trim().takeUnless { it.isNullOrEmpty() } ?: return emptyMap()
        val json = when {
            text.startsWith("@js:", true) -> evalJS(text.substring(4)).toString()
            text.startsWith("<js>", true) -> evalJS(text.substring(4).substringBeforeLast("</js>")).toString()
            else -> text
        }
        return GSON.fromJsonObject<Map<String, String>>(json).getOrNull() ?: emptyMap()
    }

    /**
     * Runs [jsStr] after the source's [jsLib]; the script sees `java` (the source's helpers),
     * `source`, `baseUrl` and what [bindingsConfig] puts.
     */
    fun evalJS(jsStr: String, bindingsConfig: SimpleBindings.() -> Unit = {}): Any? {
        val bindings = SimpleBindings()
        bindings["java"] = JsExtensions(this)
        bindings["source"] = this
        bindings["baseUrl"] = getKey()
        bindings.apply(bindingsConfig)
        return RhinoContext.eval(jsStr, bindings, jsLib)
    }
}
