/*
 * Handles callbacks from a source script run for a discover item. Only an open request named
 * explore is acted on: it marks the shared ref as handled and opens the explore screen. Every
 * other callback does nothing.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.BookSource
import io.legado.app.ui.login.SourceLoginJsExtensions
import kotlin.jvm.internal.Ref

internal class DiscoverLoginCallback(
    private val fragment: ExploreFragment,
    private val handledByAction: Ref.BooleanRef,
    private val source: BookSource,
    private val item: DiscoverTagItem,
) : SourceLoginJsExtensions.Callback {

    override fun upUiData(data: Map<String, Any?>?) = Unit

    override fun open(name: String, url: String?, title: String?, origin: String?): Boolean {
        if (!fragment.isAdded) return false
        if (name != "explore") return false
        handledByAction.element = true
        // The ref is set before this check, so an explore request with a blank URL still counts as
        // handled but opens nothing.
        val targetUrl = url?.takeIf { it.isNotBlank() } ?: return true
        // The target source is chosen in order from the origin, then the selected discover source,
        // then this callback's source.
        val targetSourceUrl = origin?.takeIf { it.isNotBlank() }
            ?: fragment.selectedDiscoverSource?.bookSourceUrl
            ?: source.bookSourceUrl
        val exploreTitle = title ?: item.text
        // Posting to the root view runs openExplore on the UI thread after this callback returns.
        fragment.binding.root.post {
            fragment.openExplore(targetSourceUrl, exploreTitle, targetUrl)
        }
        return true
    }

    override fun reUiView(deltaUp: Boolean) = Unit

    override fun showBrowser(
        url: String,
        html: String?,
        preloadJs: String?,
        config: String?,
    ): Boolean = false
}
