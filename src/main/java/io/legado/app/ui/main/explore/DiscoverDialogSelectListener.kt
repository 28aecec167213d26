/*
 * Reacts to a choice in a discover dialog's option list. It stores the chosen option under its key
 * in the source's info map. Then, on an IO coroutine, it clears the source's cached explore kinds,
 * runs the item's action script with that map if there is one, and reloads the kinds on the main
 * thread.
 */
package io.legado.app.ui.main.explore

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.script.rhino.RhinoContext
import io.legado.app.data.entities.BookSource
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.ui.login.SourceLoginJsExtensions
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context

private class DiscoverDialogSelectListener(
    private val options: List<String>,
    private val key: String,
    private val fragment: ExploreFragment,
    private val source: BookSource,
    private val item: DiscoverTagItem,
) : AdapterView.OnItemSelectedListener {

    /**
     * The first selection event only clears this flag and is otherwise ignored, so later events
     * alone count as user choices.
     */
    var initializing = true

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        if (initializing) {
            initializing = false
            return
        }
        // An out-of-range position or a blank key leaves the map and the cache untouched.
        val value = options.getOrNull(position) ?: return
        if (key.isBlank()) return
        val infoMap = fragment.getDiscoverInfoMap(source.bookSourceUrl)
        infoMap[key] = value
        // The job runs in the fragment's view lifecycle scope, so it is cancelled when that view
        // is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            source.clearExploreKindsCache()
            item.kind.action?.takeIf { it.isNotBlank() }?.let { script ->
                val normalizedScript = fragment.normalizeDiscoverActionScript(script)
                // Run the script with this coroutine's context, minus its dispatcher
                val rhinoContext = Context.enter() as RhinoContext
                val previousContext = rhinoContext.coroutineContext
                rhinoContext.coroutineContext = coroutineContext.minusKey(ContinuationInterceptor)
                try {
                    source.evalJS(normalizedScript) {
                        put(
                            "java",
                            SourceLoginJsExtensions(fragment.activity as? AppCompatActivity, source)
                        )
                        // The script gets the same map instance the fragment holds, so any writes
                        // the script makes are seen by the reload.
                        put("infoMap", infoMap)
                    }
                } finally {
                    // Restoring the context and exiting in finally keeps a throwing script from
                    // leaving this thread's Rhino context entered with this coroutine's context.
                    rhinoContext.coroutineContext = previousContext
                    Context.exit()
                }
            }
            // The reload runs even without an action script, so clearing the cache alone refreshes
            // the kinds.
            withContext(Dispatchers.Main) {
                fragment.loadDiscoverKindsAndDefault()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
