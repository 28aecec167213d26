package io.legado.app.ui.login

import androidx.appcompat.app.AppCompatActivity
import io.legado.app.data.entities.BaseSource
import io.legado.app.help.JsExtensions

/**
 * What the login and discovery scripts of a source reach as `java`: besides the usual helpers,
 * they can open a page of the app; the [callback] of the screen
 * that runs the script answers.
 */
class SourceLoginJsExtensions(
    @Suppress("UNUSED_PARAMETER") activity: AppCompatActivity?,
    source: BaseSource,
    private val callback: Callback? = null,
) : JsExtensions(source) {

    interface Callback {
        fun upUiData(data: Map<String, Any?>?)
        fun open(name: String, url: String?, title: String?, origin: String?): Boolean
        fun reUiView(deltaUp: Boolean)
        fun showBrowser(url: String, html: String?, preloadJs: String?, config: String?): Boolean
    }

    /** Opens the app page [name] (e.g. "explore") at [url]; true when the screen handled it. */
    @JvmOverloads
    fun open(name: String, url: String? = null, title: String? = null, origin: String? = null): Boolean =
        callback?.open(name, url, title, origin) ?: false

    /** Asks the screen that runs the script to show its data again. */
    @JvmOverloads
    fun reUiView(deltaUp: Boolean = false) {
        callback?.reUiView(deltaUp)
    }
}
