package io.legado.app.help.webView

/**
 * Where a page that needs a browser is loaded; each scope keeps its own views.
 */
object WebViewPool {

    enum class Scope { DISCOVERY }
}
