/*
 * Runs a discover tag's optional action script against its book source, then reloads the discover
 * kinds on the main thread. The explore kinds cache is cleared first, so the final reload rebuilds
 * the kinds even when no script runs.
 */
package io.legado.app.ui.main.explore

import androidx.appcompat.app.AppCompatActivity
import com.script.rhino.RhinoContext
import io.legado.app.data.entities.BookSource
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.ui.login.SourceLoginJsExtensions
import io.legado.app.utils.InfoMap
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context

suspend fun ExploreFragment.showDiscoverSelectDialogAction(source: BookSource, item: DiscoverTagItem, infoMap: InfoMap) {
    source.clearExploreKindsCache()
    val action = item.kind.action
        ?.takeIf { it.isNotBlank() }
    // A null or blank action skips the script and only reloads.
    if (!action.isNullOrBlank()) {
        val script = normalizeDiscoverActionScript(action)
        val rhinoContext = Context.enter() as RhinoContext
        val oldContext = rhinoContext.coroutineContext
        // Scripts get the caller's coroutine context minus its dispatcher; the previous value is
        // restored in finally before Context.exit, even when evalJS throws.
        rhinoContext.coroutineContext = coroutineContext.minusKey(ContinuationInterceptor)
        try {
            source.evalJS(script) {
                put("java", SourceLoginJsExtensions(activity as? AppCompatActivity, source))
                put("infoMap", infoMap)
            }
        } finally {
            rhinoContext.coroutineContext = oldContext
            Context.exit()
        }
    }
    withContext(Dispatchers.Main) {
        loadDiscoverKindsAndDefault()
    }
}
