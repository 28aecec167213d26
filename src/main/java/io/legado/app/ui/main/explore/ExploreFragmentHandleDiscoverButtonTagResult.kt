/*
 * Runs a discover button's script against a book source, with a login bridge and the info map
 * bound as script variables, then decides whether fresh explore kinds are needed. The bridge's
 * callback sets a local flag when the script asks for a reload. If the flag is set or the action
 * is navigation, the result is null. Otherwise the kinds cache is cleared and rebuilt.
 */
package io.legado.app.ui.main.explore

import androidx.appcompat.app.AppCompatActivity
import com.script.rhino.RhinoContext
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.rule.ExploreKind
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.help.source.exploreKinds
import io.legado.app.ui.login.SourceLoginJsExtensions
import io.legado.app.utils.InfoMap
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import org.mozilla.javascript.Context

internal suspend fun ExploreFragment.handleDiscoverButtonTagResult(
    source: BookSource,
    isNavigationAction: Boolean,
    item: DiscoverTagItem,
    script: String,
    infoMap: InfoMap
): Result<List<ExploreKind>?> {
    // Any exception, including one thrown by the script, becomes a failed Result instead of
    // propagating.
    return runCatching {
        var shouldReloadDiscoverResult = false
        val bridge = SourceLoginJsExtensions(
            activity as? AppCompatActivity,
            source,
            callback = ExploreFragmentDiscoverTagCallback(
                fragment = this,
                shouldReloadDiscoverResult = { shouldReloadDiscoverResult },
                onReloadDiscoverResult = { shouldReloadDiscoverResult = it },
                source = source,
                item = item
            )
        )
        // Run the script without the dispatcher so it executes on the current thread
        val rhinoContext = Context.enter() as RhinoContext
        val previousCoroutineContext = rhinoContext.coroutineContext
        // Only the interceptor is dropped, so the caller's job and other elements stay in place;
        // finally restores the old value so the entered context is left as it was found.
        rhinoContext.coroutineContext = coroutineContext.minusKey(ContinuationInterceptor)
        try {
            source.evalJS(script) {
                put("java", bridge)
                put("infoMap", infoMap)
            }
        } finally {
            rhinoContext.coroutineContext = previousCoroutineContext
            Context.exit()
        }
        if (shouldReloadDiscoverResult || isNavigationAction) {
            return@runCatching null
        }
        source.clearExploreKindsCache()
        source.exploreKinds()
    }
}
