package io.legado.app.ui.rss.search

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import io.legado.app.databinding.ActivityRssSearchBinding
import io.legado.app.ui.main.rss.RssFragment
import io.legado.app.ui.rss.RssRowAdapter
import io.legado.app.ui.rss.article.RssArticlesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.appcompat.widget.SearchView as AppCompatSearchView

/**
 * Finds enabled RSS sources by name, group or comment as the key is typed; a result opens its
 * articles in place of the list (a web source its page), and back returns to the list.
 */
class RssSearchActivity : AppCompatActivity() {

    val binding by lazy { ActivityRssSearchBinding.inflate(layoutInflater) }
    private val adapter = RssRowAdapter<RssSource> { open(it) }
    private lateinit var results: RecyclerView
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        results = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@RssSearchActivity)
            adapter = this@RssSearchActivity.adapter
        }
        binding.fragmentContainer.addView(results)
        binding.searchView.isIconified = false
        binding.searchView.setOnQueryTextListener(object : AppCompatSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?) = search(query).let { true }

            override fun onQueryTextChange(newText: String?) = search(newText).let { true }
        })
        supportFragmentManager.addOnBackStackChangedListener {
            results.isVisible = supportFragmentManager.backStackEntryCount == 0
            if (results.isVisible) binding.titleBar.toolbar.title = getString(R.string.rss_search)
        }
    }

    /** Lists the sources that [key] finds; a newer key cancels the search of the one before. */
    private fun search(key: String?) {
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            val found = if (key.isNullOrBlank()) emptyList()
            else withContext(Dispatchers.IO) { appDb.rssSourceDao.search(key.trim()) }
            adapter.rows = found.map { RssRowAdapter.Row(it.sourceName, it.sourceGroup ?: it.sourceUrl, it) }
        }
    }

    /** A web source opens its page in the browser, any other its articles here. */
    private fun open(source: RssSource) {
        if (source.type == RssFragment.TYPE_WEB) {
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(source.sourceUrl))) }
            return
        }
        binding.titleBar.toolbar.title = source.sourceName
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, RssArticlesFragment(source.sourceUrl))
            .addToBackStack(null).commit()
    }
}
