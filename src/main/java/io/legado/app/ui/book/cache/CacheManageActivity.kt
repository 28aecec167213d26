/*
 * Wires the tab buttons, the bulk buttons and each row's buttons to CacheManageViewModel calls
 * that run on the IO dispatcher. Every action ends by reloading the current tab through load. The
 * adapter owns the sorted list; the bulk actions and the sort menu read it back. The descending
 * flag picks the comparator chain, which is then wrapped in SourceNameThenComparator.
 */
package io.legado.app.ui.book.cache

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.databinding.ActivityCacheManageBinding
import io.legado.app.databinding.ItemCacheManageBookBinding
import io.legado.app.help.book.isAudio
import io.legado.app.ui.widget.image.CoverImageView
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cached books of a tab (books, audio, manga) with their local and cloud counts: put one back
 * on the shelf, delete its cache (local, cloud or both), upload it (merged over the cloud's
 * package), download and restore the cloud's package. Sorted by the larger count, highest first;
 * the title's menu turns the order.
 */
class CacheManageActivity : AppCompatActivity() {

    val binding by lazy { ActivityCacheManageBinding.inflate(layoutInflater) }
    val viewModel by viewModels<CacheManageViewModel>()
    /**
     * The tab last asked for; run and delete reload this tab after they finish.
     */
    private var mode = CacheManageMode.BOOKS
    /**
     * Kept so a newer load can cancel the one still running.
     */
    private var loadJob: Job? = null
    private var descending = true
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Flipping the order re-sorts the rows already loaded; nothing is read again.
        binding.titleBar.toolbar.menu.add(R.string.cache_manage_sort).setOnMenuItemClickListener {
            descending = !descending
            adapter.show(adapter.items)
            true
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.btnBooks.setOnClickListener { load(CacheManageMode.BOOKS) }
        binding.btnAudio.setOnClickListener { load(CacheManageMode.AUDIO) }
        binding.btnManga.setOnClickListener { load(CacheManageMode.MANGA) }
        binding.btnUploadAll.setOnClickListener {
            // Only rows with local chapters are uploaded, one after another in a single IO block.
            // The first failure stops the rest and shows its message instead of the success toast.
            run(R.string.cache_manage_uploaded) { adapter.items.filter { it.localCachedCount > 0 }.forEach { upload(it) } }
        }
        binding.btnDeleteAll.setOnClickListener {
            // Only local caches are removed; cloud packages stay, and each row's individual result
            // is ignored.
            run(R.string.delete_success) { adapter.items.forEach { viewModel.deleteBookCache(it, CacheDeleteTarget.LOCAL) } }
        }
        load(mode)
    }

    fun load(mode: CacheManageMode) {
        this.mode = mode
        binding.rotateLoading.isVisible = true
        // a tab picked while another loads: the older load doesn't show its list over it
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            val items = runCatching { withContext(Dispatchers.IO) { viewModel.loadItems(mode) } }
                .onFailure { ensureActive(); toastOnUi(it.localizedMessage) }.getOrDefault(emptyList())
            binding.rotateLoading.isVisible = false
            adapter.show(items)
        }
    }

    /** Runs [block] on IO, then tells [doneRes] (or the error) and lists the tab again. */
    private fun run(doneRes: Int, block: suspend () -> Unit) {
        // The spinner stays on until the reload at the end hides it.
        binding.rotateLoading.isVisible = true
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { block() } }
                .onSuccess { toastOnUi(doneRes) }
                .onFailure { toastOnUi(it.localizedMessage) }
            // Reloads after success and failure alike, so the counts reflect what actually
            // changed.
            load(mode)
        }
    }

    private suspend fun upload(item: CacheBookItem) = viewModel.uploadCacheItem(item, CacheSyncStrategy.MERGE)

    private fun delete(item: CacheBookItem) {
        // The dialog lists the targets in entries order, so the index which maps straight back to
        // its target.
        val targets = CacheDeleteTarget.entries
        AlertDialog.Builder(this)
            .setItems(targets.map { getString(it.labelRes) }.toTypedArray()) { _, which ->
                lifecycleScope.launch {
                    val result = withContext(Dispatchers.IO) { viewModel.deleteBookCache(item, targets[which]) }
                    // Shows the result's message resource when it has one, otherwise its error
                    // text.
                    result.messageRes?.let { toastOnUi(it) } ?: toastOnUi(result.errorMessage)
                    load(mode)
                }
            }
            .show()
    }

    /** The book's chapters, cached ones marked: the checked ones' caches are deleted; an audio book fetches its missing media. */
    private fun showChapters(item: CacheBookItem) {
        val book = item.book
        lifecycleScope.launch {
            // All chapters, with no key, so the dialog indices line up with this list.
            val chapters = withContext(Dispatchers.IO) { viewModel.chapterItems(book, null, CacheChapterFilter.ALL) }
            // Runs parallel to chapters and starts all unchecked; the listener keeps it in step
            // with the taps.
            val checked = BooleanArray(chapters.size)
            val dialog = AlertDialog.Builder(this@CacheManageActivity)
                .setTitle(book.name)
                .setMultiChoiceItems(chapters.map { (if (it.isCached) "✓ " else "") + it.chapter.title }.toTypedArray(), checked) { _, which, on ->
                    checked[which] = on
                }
                .setPositiveButton(R.string.delete) { _, _ ->
                    val selected = chapters.filterIndexed { i, _ -> checked[i] }.map { it.chapter }
                    // With nothing checked, the call still runs with an empty list.
                    run(R.string.delete_success) { viewModel.deleteChapterCaches(book, selected) }
                }
            // Only audio books get the download button, which fetches their missing media.
            if (book.isAudio) dialog.setNeutralButton(R.string.cache_manage_download) { _, _ ->
                run(R.string.cache_manage_audio_cached) { viewModel.downloadAudio(book) }
            }
            dialog.show()
        }
    }

    /**
     * An inner class, so it reads the activity's descending flag, binding and lifecycleScope.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
        var items: List<CacheBookItem> = emptyList()
            private set

        fun show(list: List<CacheBookItem>) {
            val base = if (descending) CacheBookThenByDescending(CacheBookCompareByDescending())
            else CacheBookThenBy(CacheBookCompareBy())
            // The ascending chain ranks each book by its larger count and falls back to
            // cachedCount on ties.
            items = list.sortedWith(SourceNameThenComparator(base))
            notifyDataSetChanged()
            binding.tvEmpty.isVisible = items.isEmpty()
            binding.tvSummary.text = getString(
                R.string.cache_manage_summary, items.size, items.sumOf { it.localCachedCount }, items.sumOf { it.remoteCachedCount }
            )
        }

        inner class Holder(val binding: ItemCacheManageBookBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * One lookup per holder, so a recycled holder's earlier shelf query cannot write its
             * answer onto the row bound after it.
             */
            var shelfJob: Job? = null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemCacheManageBookBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.binding.run {
            val item = items[position]
            val book = item.book
            ivCover.load(book.coverUrl, book.name, book.author, book.origin, CoverImageView.CoverStyle.GRID, null, lifecycle, true, true, false)
            tvName.text = book.name
            tvCache.text = getString(R.string.cache_manage_counts, item.localCachedCount, item.remoteCachedCount)
            // Cancels the previous lookup and clears the text before starting a new one, so a
            // reused row never briefly shows the old book's shelf state.
            holder.shelfJob?.cancel()
            tvCacheState.text = null
            holder.shelfJob = lifecycleScope.launch {
                val inShelf = withContext(Dispatchers.IO) { appDb.bookDao.getBook(book.bookUrl) != null }
                tvCacheState.text = getString(if (inShelf) R.string.cache_manage_in_shelf else R.string.cache_manage_not_in_shelf)
            }
            // Putting a book back on the shelf and uploading both need local chapters; downloading
            // needs a cloud package.
            btnBookshelf.isVisible = item.localCachedCount > 0
            btnUpload.isVisible = item.localCachedCount > 0
            btnSource.isVisible = item.remoteFileName != null
            btnBookshelf.setOnClickListener { run(R.string.cache_manage_restored) { viewModel.restoreCacheToBookshelf(item) } }
            btnDelete.setOnClickListener { delete(item) }
            // Audio books always get the chapters button, because it also offers the media
            // download.
            btnChapters.isVisible = item.localCachedCount > 0 || book.isAudio
            btnChapters.setOnClickListener { showChapters(item) }
            btnUpload.setOnClickListener { run(R.string.cache_manage_uploaded) { upload(item) } }
            btnSource.setOnClickListener {
                run(R.string.cache_manage_downloaded) {
                    // downloadRemoteCache returns false when there is no package name or the
                    // download does not succeed. check then throws with the no-cache text, and run
                    // shows that text in place of the success toast.
                    check(viewModel.downloadRemoteCache(item, CacheSyncStrategy.MERGE)) { getString(R.string.cache_manage_no_cache) }
                }
            }
        }
    }
}
