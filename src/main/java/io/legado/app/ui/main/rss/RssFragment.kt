/*
 * The opened flag tracks whether the user has put something over the page, and its setter keeps
 * the back callback in step. show puts either a new WebView in rssWebContainer or a child fragment
 * in rssFragmentContainer. clear tears both down. closeOpened either goes back in the web history
 * or clears, then in modern mode shows the chosen source again. The list of enabled sources
 * arrives from a database flow, and each emission can switch the modern page to a different
 * source.
 */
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
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.RssSource
import io.legado.app.databinding.FragmentRssBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.rss.RssRowAdapter
import io.legado.app.ui.rss.article.RssArticlesFragment
import io.legado.app.ui.rss.favorites.RssFavoritesFragment
import io.legado.app.ui.rss.search.RssSearchActivity
import io.legado.app.ui.rss.source.manage.RssSourceActivity
import kotlinx.coroutines.launch

/**
 * The RSS page of the main screen. Classic: the list of enabled sources, where a source opens its
 * articles, or its web page when it is a web source. Modern: the page itself shows one source,
 * chosen from the menu. The menu opens the favourites, the search and the source manager; back closes
 * what is open over the page.
 */
class RssFragment : Fragment() {

    /**
     * Set in onCreateView and never reset, so it is used only while a view exists.
     */
    lateinit var binding: FragmentRssBinding
    private val adapter = RssRowAdapter<RssSource> { openSource(it) }
    /**
     * The latest emission of the enabled-sources flow. chosenSource and the choose dialog both
     * index into it.
     */
    private var sources = emptyList<RssSource>()
    /**
     * URL of the source currently shown, or null after clear. The flow collector compares it with
     * the chosen source to decide whether the modern page must switch.
     */
    private var shownUrl: String? = null
    /**
     * True only while something the user opened covers the page. The setter enables the back
     * callback exactly then.
     */
    private var opened = false
        set(value) {
            field = value
            backCallback.isEnabled = value
        }
    /**
     * Read from AppConfig on every access, so it always follows the stored setting.
     */
    private val modern get() = AppConfig.modernRssPage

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
        // onPause disabled the callback, so it is restored here from opened.
        backCallback.isEnabled = opened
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
                // clear runs first so any WebView is destroyed and any child fragment removed
                // before the favourites fragment is put in.
                this@RssFragment.clear(); opened = true
                openFragment(getString(R.string.rss_favorites), RssFavoritesFragment()); true
            }
            // Given a fixed id so applyMode can find this item and show it only in modern mode.
            add(0, MENU_CHOOSE_SOURCE, 0, R.string.rss_choose_source).setOnMenuItemClickListener { chooseSource(); true }
            add(R.string.rss_search).setOnMenuItemClickListener {
                startActivity(Intent(requireContext(), RssSearchActivity::class.java)); true
            }
            add(R.string.rss_source_manage).setOnMenuItemClickListener {
                startActivity(Intent(requireContext(), RssSourceActivity::class.java)); true
            }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // The refresh gesture only stops the spinner, because the list itself is kept current by
        // the flow.
        binding.swipeRefreshLayout.setOnRefreshListener { binding.swipeRefreshLayout.isRefreshing = false }
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        LiveEventBus.get<Boolean>("notifyMain").observe(viewLifecycleOwner) { applyMode() }
        applyMode()
        viewLifecycleOwner.lifecycleScope.launch {
            appDb.rssSourceDao.flowEnabled().collect { sources ->
                this@RssFragment.sources = sources
                adapter.rows = sources.map { RssRowAdapter.Row(it.sourceName, it.sourceGroup ?: it.sourceComment, it) }
                binding.tvEmptyMsg.isVisible = sources.isEmpty()
                // Example: on the first emission shownUrl is null and the chosen source is the
                // first one, so closeOpened shows it. If the shown source is then disabled, the
                // next emission switches to the new chosen source. Nothing is switched while the
                // user has something opened.
                if (modern && !opened && shownUrl != chosenSource()?.sourceUrl) closeOpened()
            }
        }
    }

    /** The page in the stored style: the list (classic) or the chosen source (modern). */
    private fun applyMode() {
        binding.swipeRefreshLayout.isVisible = !modern
        binding.titleBar.toolbar.menu.findItem(MENU_CHOOSE_SOURCE).isVisible = modern
        // opened is cleared before closeOpened so it skips the WebView history check and always
        // clears and re-shows.
        opened = false
        closeOpened()
    }

    /**
     * Falls back to the first source when the stored URL is not in the list, and gives null when
     * the list is empty.
     */
    private fun chosenSource() = sources.firstOrNull { it.sourceUrl == AppConfig.modernRssSourceUrl } ?: sources.firstOrNull()

    private fun chooseSource() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.rss_choose_source)
            .setSingleChoiceItems(sources.map { it.sourceName }.toTypedArray(), sources.indexOf(chosenSource())) { dialog, which ->
                dialog.dismiss()
                AppConfig.modernRssSourceUrl = sources[which].sourceUrl
                // Cleared for the same reason as in applyMode, so the newly chosen source replaces
                // whatever page was open.
                opened = false
                closeOpened()
            }
            .show()
    }

    /** Opens [source] over the list. */
    fun openSource(source: RssSource) {
        show(source)
        opened = true
    }

    /** A web source (type [TYPE_WEB]) shows its page, any other its articles. */
    private fun show(source: RssSource) {
        // clear first, so only one source is ever on screen and the previous WebView is destroyed.
        clear()
        shownUrl = source.sourceUrl
        if (source.type != TYPE_WEB) return openFragment(source.sourceName, RssArticlesFragment(source.sourceUrl))
        binding.titleBar.toolbar.title = source.sourceName
        // Each show creates a new WebView; clear destroys it.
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
    }

    private fun openFragment(title: String, fragment: Fragment) {
        binding.titleBar.toolbar.title = title
        // replace leaves a single child fragment in the container.
        childFragmentManager.beginTransaction().replace(R.id.rss_fragment_container, fragment).commit()
        binding.rssFragmentContainer.isVisible = true
    }

    /** Closes what is open over the page; the modern page then shows its chosen source again. */
    private fun closeOpened() {
        val web = binding.rssWebContainer.getChildAt(0) as? WebView
        // While an opened web page has history, back steps back one page instead of closing. With
        // opened false, as set by applyMode and chooseSource, this step is skipped.
        if (opened && binding.rssWebContainer.isVisible && web?.canGoBack() == true) return web.goBack()
        clear()
        opened = false
        // In modern mode, closing returns the page to the chosen source rather than leaving it
        // empty.
        if (modern) chosenSource()?.let { show(it) }
    }

    private fun clear() {
        shownUrl = null
        // The WebView is taken before removeAllViews so it can still be destroyed once it is
        // detached.
        val web = binding.rssWebContainer.getChildAt(0) as? WebView
        binding.rssWebContainer.removeAllViews()
        web?.destroy()
        binding.rssWebContainer.isVisible = false
        binding.pbRssLoading.isVisible = false
        childFragmentManager.findFragmentById(R.id.rss_fragment_container)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        binding.rssFragmentContainer.isVisible = false
        binding.titleBar.toolbar.title = getString(R.string.rss)
    }

    companion object {
        private const val MENU_CHOOSE_SOURCE = 1

        /** RssSource.type of a source whose page is a web page rather than a feed. */
        const val TYPE_WEB = 1
    }
}
