/*
 * Builds a ReadRecordPage on this activity's binding and hands it the duration formatter and four
 * delete actions. The page loads its data on every onResume, which first happens after onCreate
 * has set page.
 */
package io.legado.app.ui.about

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.legado.app.databinding.ActivityReadRecordBinding
import io.legado.app.utils.gone
import kotlinx.coroutines.launch

/** The reading record as a screen of its own, under a title bar; it reloads each time it comes to the front. */
class ReadRecordActivity : AppCompatActivity() {

    private val binding by lazy { ActivityReadRecordBinding.inflate(layoutInflater) }
    private lateinit var page: ReadRecordPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.topBar.gone()
        // Each delete action runs in lifecycleScope, so any delete still running stops when the
        // activity is destroyed.
        page = ReadRecordPage(
            binding,
            ::formatDuring,
            { lifecycleScope.launch { deleteDailyRecordAndReload(it) } },
            { lifecycleScope.launch { deleteRankItemAndReload(it) } },
            { lifecycleScope.launch { deleteRecentBookAndReload(it) } },
            { lifecycleScope.launch { deleteRecentCoverAndReload(it) } },
        )
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume, so the first load needs no separate call in
        // onCreate.
        lifecycleScope.launch { loadData() }
    }

    suspend fun loadData() = page.load()

    fun formatDuring(millis: Long): String = formatReadDuration(millis)
}
