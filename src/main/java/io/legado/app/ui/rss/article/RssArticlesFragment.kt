/*
 * Shows the stored articles of one RSS source and fetches them again from the network each time
 * its view is created. The source URL travels in the fragment's arguments. One coroutine mirrors
 * the article flow from the database into the shared row adapter, and a second one runs
 * RssArticles.load, whose inserts then arrive through that same flow. A tap records the article's
 * link as read and opens a dialog built from an RssStar copy, the same form the favourites screen
 * stores and shows.
 */
package io.legado.app.ui.rss.article

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssArticle
import io.legado.app.data.entities.RssReadRecord
import io.legado.app.data.entities.RssStar
import io.legado.app.ui.rss.RssRowAdapter
import io.legado.app.ui.rss.rssListPage
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The articles of one RSS source, fetched from its feed when opened; read ones are dimmed, a tap
 * marks one read and shows it.
 */
class RssArticlesFragment() : Fragment() {

    /**
     * The no-argument constructor stays for the system to recreate the fragment; this one only
     * fills in the argument that sourceUrl reads.
     */
    constructor(sourceUrl: String) : this() {
        arguments = bundleOf("sourceUrl" to sourceUrl)
    }

    /**
     * Read on every access; a missing argument gives an empty URL, which matches no source, so
     * nothing is shown or loaded.
     */
    private val sourceUrl get() = requireArguments().getString("sourceUrl").orEmpty()
    private lateinit var emptyView: TextView
    private val adapter = RssRowAdapter<RssArticle> { article ->
        lifecycleScope.launch(Dispatchers.IO) { appDb.rssReadRecordDao.insert(RssReadRecord(article.link)) }
        // The article is turned into a star so that one dialog serves both this list and the
        // favourites.
        requireContext().showRssArticle(article.toStar())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        emptyView = TextView(context).apply { text = getString(R.string.rss_articles_empty); visibility = View.GONE }
        return rssListPage(context, adapter, emptyView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The empty sort key is the default that RssArticles.load stores under, so this list
            // shows what the load below writes.
            appDb.rssArticleDao.flowByOriginSort(sourceUrl, "").collect { articles ->
                adapter.rows = articles.map { RssRowAdapter.Row(it.title, it.pubDate, it, dimmed = it.read) }
                emptyView.visibility = if (articles.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                // If no source has this URL, the block returns null and nothing is fetched;
                // network and parse errors from load reach onFailure.
                withContext(Dispatchers.IO) { appDb.rssSourceDao.getByKey(sourceUrl)?.let { RssArticles.load(it) } }
            }.onFailure {
                // a page closed while it loads is cancelled, not failed
                if (it !is CancellationException) toastOnUi(getString(R.string.rss_load_error, it.localizedMessage ?: it.toString()))
            }
        }
    }
}

/**
 * starTime is taken when the article is converted, which happens on every tap, not only when the
 * star is saved.
 */
fun RssArticle.toStar() = RssStar(
    origin = origin, sort = sort, title = title, starTime = System.currentTimeMillis(), link = link,
    pubDate = pubDate, description = description, content = content, image = image, variable = variable, type = type,
)

/** An article's title, date and text; its buttons star or unstar it and open its web page. */
fun Context.showRssArticle(star: RssStar) {
    // Whether the article is starred is decided once, when the dialog opens; the positive button's
    // label and its action both follow that answer.
    val starred = appDb.rssStarDao.get(star.origin, star.link) != null
    // Content takes the place of description when present, and a null date or body is left out
    // before joining; for example, no date and a description "x" give just "x".
    val text = listOfNotNull(star.pubDate, star.content ?: star.description).joinToString("\n\n")
    AlertDialog.Builder(this)
        .setTitle(star.title)
        .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
        .setPositiveButton(if (starred) R.string.rss_unstar else R.string.rss_star) { _, _ ->
            if (starred) appDb.rssStarDao.delete(star.origin, star.link) else appDb.rssStarDao.insert(star)
        }
        .setNeutralButton(R.string.rss_open_web) { _, _ ->
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(star.link))) }
        }
        .setNegativeButton(R.string.close, null)
        .show()
}
