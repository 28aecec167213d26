/*
 * Loads one page of discover books for a source URL into the fragment's shared list, and on reset
 * shows any cached page first. After each suspension it checks that the fragment is still added
 * and that requestVersion and url are still current, so a request that has been replaced changes
 * nothing. Merged results go to the compose state and adapter, then to the cache and to background
 * post-processing.
 */
package io.legado.app.ui.main.explore

import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.SearchBookMergeUtils
import io.legado.app.ui.video.VideoBookPreloader
import io.legado.app.utils.gone
import io.legado.app.utils.visible
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When reset is true, loading starts at page 1. Otherwise it uses discoverPage, which advances
 * only when the merge adds books.
 */
internal suspend fun ExploreFragment.loadDiscoverBooks(
    reset: Boolean,
    requestVersion: Long,
    url: String,
    sourceUrl: String,
    source: BookSource
) {
    if (reset) {
        discoverPage = 1
        discoverHasMore = true
        val cache = withContext(Dispatchers.IO) {
            loadDiscoverCache(sourceUrl, url)
        }
        // If a newer request or a URL change happened during the cache read, this request stops
        // before it touches the list.
        if (!isAdded || requestVersion != discoverRequestVersion || url != discoverCurrentUrl) return
        if (cache != null && cache.books.isNotEmpty()) {
            applyModernDiscoverCache(cache)
        } else {
            discoverBooks.clear()
            syncDiscoverComposeState(true)
            discoverBookAdapter?.clearItems()
        }
        binding.tvDiscoverEmpty.gone()
    }
    val page = if (reset) 1 else discoverPage
    discoverLoading = true
    syncDiscoverComposeState()
    binding.pbDiscoverLoading.visible()
    try {
        val newBooks = withContext(Dispatchers.IO) {
            loadDiscoverNewBooks(source, url, page)
        }
        if (!isAdded || requestVersion != discoverRequestVersion || url != discoverCurrentUrl) return
        if (newBooks.isEmpty()) {
            discoverHasMore = false
            if (discoverBooks.isEmpty()) {
                binding.tvDiscoverEmpty.setText(getString(R.string.explore_empty))
                binding.tvDiscoverEmpty.visible()
            }
        } else {
            val oldSize = discoverBooks.size
            // On reset, the merge starts from an empty list, so cached books are replaced rather
            // than extended.
            val newList = if (reset) {
                SearchBookMergeUtils.appendReplacing(emptyList(), newBooks)
            } else {
                SearchBookMergeUtils.appendReplacing(discoverBooks, newBooks)
            }
            // On reset, any books count as new. When appending to 20 old books, a merged list that
            // is still 20 long counts as no new data and ends paging.
            val hasNewData = if (reset) newList.isNotEmpty() else newList.size > oldSize
            discoverBooks.clear()
            discoverBooks.addAll(newList)
            if (hasNewData) {
                discoverPage = page + 1
            } else {
                discoverHasMore = false
            }
            syncDiscoverComposeState()
            discoverBookAdapter?.setItems(discoverBooks.toList())
            binding.tvDiscoverEmpty.gone()
            // The cache stores a snapshot of the list with the updated page number and hasMore
            // flag.
            saveModernDiscoverCacheAsync(
                sourceUrl,
                url,
                discoverBooks.toList(),
                discoverPage,
                discoverHasMore
            )
            // Post-processing is launched on IO in the view lifecycle scope, so this function does
            // not wait for it.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                discoverBooksPostProcess(newBooks)
            }
            // 预加载视频（发现页）
            VideoBookPreloader.preloadSearchBooks(viewLifecycleOwner.lifecycleScope, newBooks)
        }
    } catch (e: CancellationException) {
    } catch (e: Throwable) {
        // Errors from stale requests are dropped. The error text is shown only when no books are
        // displayed yet.
        if (!isAdded || requestVersion != discoverRequestVersion || url != discoverCurrentUrl) return
        AppLog.put("发现页面加载失败", e)
        if (discoverBooks.isEmpty()) {
            binding.tvDiscoverEmpty.setText(e.localizedMessage ?: getString(R.string.unknown_error))
            binding.tvDiscoverEmpty.visible()
        }
    } finally {
        // Only the current request clears the spinner and the loading flag, so a replaced request
        // cannot hide the progress of the request that replaced it.
        if (isAdded && requestVersion == discoverRequestVersion && url == discoverCurrentUrl) {
            binding.pbDiscoverLoading.gone()
            binding.swipeRefreshLayout.isRefreshing = false
            discoverLoading = false
            syncDiscoverComposeState()
        }
    }
}
