package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSource
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.ui.login.SourceLoginJsExtensions

/**
 * What a button tag's script reaches through `java`: java.open("explore", url, title, origin)
 * opens that explore page; java.reUiView() reloads the page's tags and books once the script
 * is done asking, instead of the tags the script's run would give.
 */
internal class ExploreFragmentDiscoverTagCallback(
    private val fragment: ExploreFragment,
    private val shouldReloadDiscoverResult: () -> Boolean,
    private val onReloadDiscoverResult: (Boolean) -> Unit,
    private val source: BookSource,
    private val item: DiscoverTagItem,
) : SourceLoginJsExtensions.Callback {

    override fun upUiData(data: Map<String, Any?>?) = Unit

    override fun open(name: String, url: String?, title: String?, origin: String?): Boolean {
        if (!fragment.isAdded || name != "explore") return false
        val targetUrl = url?.takeIf { it.isNotBlank() } ?: return true
        val targetSourceUrl = origin?.takeIf { it.isNotBlank() }
            ?: fragment.selectedDiscoverSource?.bookSourceUrl
            ?: source.bookSourceUrl
        fragment.binding.root.post {
            fragment.openExplore(targetSourceUrl, title ?: item.text, targetUrl)
        }
        return true
    }

    override fun reUiView(deltaUp: Boolean) {
        // A second call during the same script asks for nothing more.
        if (!fragment.isAdded || shouldReloadDiscoverResult()) return
        onReloadDiscoverResult(true)
        source.clearExploreKindsCache()
        fragment.binding.root.post { fragment.loadDiscoverKindsAndDefault() }
    }

    override fun showBrowser(url: String, html: String?, preloadJs: String?, config: String?): Boolean = false
}
