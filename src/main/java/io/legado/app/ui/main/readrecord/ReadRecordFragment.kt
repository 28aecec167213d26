/*
 * The fragment hosts ReadRecordPage inside the inflated read-record layout. It hides that layout's
 * title bar and uses the top bar instead. It gives the page callbacks that each launch their work
 * in the view lifecycle scope. binding and page exist only between onCreateView and onDestroyView,
 * and loadData returns early outside that span.
 */
package io.legado.app.ui.main.readrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.databinding.ActivityReadRecordBinding
import io.legado.app.ui.about.ReadRecordPage
import io.legado.app.ui.about.formatReadDuration
import io.legado.app.utils.gone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The reading record as a page of the main screen; it reloads each time it comes to the front. */
class ReadRecordFragment : Fragment() {

    private var binding: ActivityReadRecordBinding? = null
    private var page: ReadRecordPage? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ActivityReadRecordBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // binding was set by onCreateView, which runs before this.
        val binding = binding!!
        binding.titleBar.gone()
        binding.topBar.setTitle(getString(R.string.read_record))
        binding.topBar.setSearchHint(getString(R.string.search_book_key))
        val scope = viewLifecycleOwner.lifecycleScope
        page = ReadRecordPage(
            binding,
            ::formatDuring,
            { scope.launch { deleteDailyRecord(it) } },
            { scope.launch { deleteRankItemAndReload(it) } },
            { scope.launch { deleteRecentBookAndReload(it) } },
            {
                scope.launch {
                    // Removing the cover runs on the IO dispatcher, and the reload afterwards
                    // keeps the current scroll position.
                    withContext(Dispatchers.IO) { removeRecentCover(it) }
                    loadData(true)
                }
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // Launched in the view's scope, so a reload still running is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { loadData(false) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        page = null
    }

    /** Reads the records again; after a delete ([keepScroll]) the page stays where it was scrolled to. */
    suspend fun loadData(keepScroll: Boolean) {
        val scrollView = binding?.scrollView ?: return
        // The offset is read before load, because new content can change the height and the scroll
        // position.
        val y = scrollView.scrollY
        page?.load()
        // post defers the scroll until the reloaded content has been laid out. Without it, the
        // scroll could be clamped to the old height.
        if (keepScroll) scrollView.post { scrollView.scrollTo(0, y) }
    }

    fun formatDuring(millis: Long): String = formatReadDuration(millis)
}
