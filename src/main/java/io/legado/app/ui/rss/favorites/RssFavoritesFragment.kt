/*
 * Lists every starred article under header rows, one header for each group, and updates whenever
 * the star table changes. Groups are sorted by their key, each header is a row with no item whose
 * title is the group name in brackets, and the empty view shows only when there are no stars at
 * all.
 */
package io.legado.app.ui.rss.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssStar
import io.legado.app.ui.rss.RssRowAdapter
import io.legado.app.ui.rss.rssListPage
import io.legado.app.ui.rss.article.showRssArticle
import kotlinx.coroutines.launch

/** The starred articles under their groups' headers; a tap shows one (and can unstar it). */
class RssFavoritesFragment : Fragment() {

    private lateinit var emptyView: TextView
    /**
     * The shared dialog can unstar the article, and the flow below then drops its row.
     */
    private val adapter = RssRowAdapter<RssStar> { requireContext().showRssArticle(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        emptyView = TextView(context).apply { text = getString(R.string.rss_favorites_empty); visibility = View.GONE }
        return rssListPage(context, adapter, emptyView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // toSortedMap orders the groups by key, while the articles inside a group keep the
            // order the DAO emits.
            appDb.rssStarDao.liveAll().collect { stars ->
                adapter.rows = stars.groupBy { it.group }.toSortedMap().flatMap { (group, list) ->
                    listOf(RssRowAdapter.Row<RssStar>("【$group】", null, null)) +
                        list.map { RssRowAdapter.Row(it.title, it.pubDate, it) }
                }
                // Decided from the stars, not the rows, because a header exists only when its
                // group has at least one star.
                emptyView.visibility = if (stars.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
