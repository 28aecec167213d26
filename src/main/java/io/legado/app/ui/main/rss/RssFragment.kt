package io.legado.app.ui.main.rss

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import io.legado.app.databinding.FragmentRssBinding
import io.legado.app.ui.rss.RssRowAdapter
import io.legado.app.ui.rss.article.RssArticlesFragment
import io.legado.app.ui.rss.favorites.RssFavoritesFragment
import io.legado.app.ui.rss.search.RssSearchActivity
import io.legado.app.ui.rss.source.manage.RssSourceActivity
import kotlinx.coroutines.launch

/**
 * The RSS page of the main screen: the enabled sources. A source opens its articles, or its web
 * page when it is a web source; the menu opens the favourites, the search and the source manager.
 * Back closes what is open over the list.
 */
class RssFragment : Fragment() {

    lateinit var binding: FragmentRssBinding
    private val adapter = RssRowAdapter<RssSource> { openSource(it) }

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = closeOpened()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRssBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** Back belongs to this page only while it is the one shown. */
    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = binding.rssFragmentContainer.isVisible || binding.rssWebContainer.isVisible
    }

    override fun onPause() {
        super.onPause()
        backCallback.isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.topBar.setTitle(getString(R.string.rss))
        binding.topBar.setSearchHint(getString(R.string.rss_search))
        binding.topBar.setOnClickListener { startActivity(Intent(requireContext(), RssSearchActivity::class.java)) }
        binding.titleBar.toolbar.title = getString(R.string.rss)
        binding.titleBar.toolbar.menu.run {
            add(R.string.rss_favorites).setOnMenuItemClickListener {
                openFragment(getString(R.string.rss_favorites), RssFavoritesFragment()); true
            }
            add(R.string.rss_search).setOnMenuItemClickListener {
                startActivity(Intent(requireContext(), RssSearchActivity::class.java)); true
            }
            add(R.string.rss_source_manage).setOnMenuItemClickListener {
                startActivity(Intent(requireContext(), RssSourceActivity::class.java)); true
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener { binding.swipeRefreshLayout.isRefreshing = false }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        viewLifecycleOwner.lifecycleScope.launch {
            appDb.rssSourceDao.flowEnabled().collect { sources ->
                adapter.rows = sources.map { RssRowAdapter.Row(it.sourceName, it.sourceGroup ?: it.sourceComment, it) }
                binding.tvEmptyMsg.isVisible = sources.isEmpty()
            }
        }
    }

    /** A web source (type [TYPE_WEB]) shows its page, any other its articles. */
    fun openSource(source: RssSource) {
        if (source.type != TYPE_WEB) return openFragment(source.sourceName, RssArticlesFragment(source.sourceUrl))
        binding.titleBar.toolbar.title = source.sourceName
        binding.rssWebContainer.removeAllViews()
        binding.rssWebContainer.addView(WebView(requireContext()).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.pbRssLoading.isVisible = true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.pbRssLoading.isVisible = false
                }
            }
            loadUrl(source.sourceUrl)
        })
        binding.rssWebContainer.isVisible = true
        backCallback.isEnabled = true
    }

    private fun openFragment(title: String, fragment: Fragment) {
        binding.titleBar.toolbar.title = title
        childFragmentManager.beginTransaction().replace(R.id.rss_fragment_container, fragment).commit()
        binding.rssFragmentContainer.isVisible = true
        backCallback.isEnabled = true
    }

    private fun closeOpened() {
        val web = binding.rssWebContainer.getChildAt(0) as? WebView
        if (binding.rssWebContainer.isVisible && web?.canGoBack() == true) return web.goBack()
        binding.rssWebContainer.removeAllViews()
        binding.rssWebContainer.isVisible = false
        binding.pbRssLoading.isVisible = false
        childFragmentManager.findFragmentById(R.id.rss_fragment_container)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        binding.rssFragmentContainer.isVisible = false
        binding.titleBar.toolbar.title = getString(R.string.rss)
        backCallback.isEnabled = false
    }

    companion object {
        /** RssSource.type of a source whose page is a web page rather than a feed. */
        const val TYPE_WEB = 1
    }
}
