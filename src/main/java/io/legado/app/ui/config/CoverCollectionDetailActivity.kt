/*
 * Shows the images of one cover collection in a three-column grid. The collection is found by the
 * id and night flag from the intent extras. The gallery picker adds images, and a long press with
 * confirmation removes one. Both go through update, which runs the manager call in lifecycleScope
 * and swaps in the collection it returns. It then redraws the whole grid, since the adapter reads
 * the held collection on every count and bind.
 */
package io.legado.app.ui.config

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.databinding.ActivityCoverCollectionDetailBinding
import io.legado.app.databinding.ItemCoverCollectionImageBinding
import io.legado.app.help.config.CoverCollectionManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/** The images of one cover collection: add from the gallery, remove by a long press. */
class CoverCollectionDetailActivity : AppCompatActivity() {

    private val binding by lazy { ActivityCoverCollectionDetailBinding.inflate(layoutInflater) }
    /**
     * The collection is null until onCreate finds it. The picker callback and the adapter both
     * handle null by doing nothing.
     */
    private var collection: CoverCollectionManager.Collection? = null
    private val adapter = ImageAdapter()
    /**
     * Registered as a field, before onCreate. An empty selection changes nothing.
     */
    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val current = collection ?: return@registerForActivityResult
        if (uris.isNotEmpty()) update { CoverCollectionManager.addImages(current, uris) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        val night = intent.getBooleanExtra(EXTRA_NIGHT, false)
        // Only the index of the given mode is searched. A missing id or no match closes the
        // activity.
        collection = CoverCollectionManager.loadIndex(night).firstOrNull { it.id == intent.getStringExtra(EXTRA_ID) }
        if (collection == null) {
            finish()
            return
        }
        binding.titleBar.toolbar.title = collection!!.name
        binding.titleBar.toolbar.menu.add(R.string.cover_collection_add_images).setOnMenuItemClickListener {
            pickImages.launch("image/*")
            true
        }
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = adapter
    }

    /**
     * The held collection is replaced only on success. On failure the message is toasted and the
     * grid stays as it was.
     */
    private fun update(block: suspend () -> CoverCollectionManager.Collection) {
        lifecycleScope.launch {
            runCatching { block() }
                .onSuccess {
                    collection = it
                    adapter.notifyDataSetChanged()
                }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The count is zero while no collection is held.
         */
        override fun getItemCount() = collection?.images?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(
                ItemCoverCollectionImageBinding.inflate(layoutInflater, parent, false).root
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val current = collection ?: return
            val path = current.images[position]
            val item = ItemCoverCollectionImageBinding.bind(holder.itemView)
            // inSampleSize 4 decodes at a quarter of the width and height, which is one sixteenth
            // of the pixels. A file that cannot be decoded clears the view, so a reused holder
            // does not keep an old image.
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = 4 })
            if (bitmap != null) item.ivImage.setImageBitmap(bitmap) else item.ivImage.setImageDrawable(null)
            // The listener is set again on each bind, so it removes the path bound to this
            // position through the collection held at bind time.
            item.ivImage.setOnLongClickListener {
                AlertDialog.Builder(this@CoverCollectionDetailActivity)
                    .setMessage(R.string.cover_collection_remove_image)
                    .setPositiveButton(R.string.ok) { _, _ -> update { CoverCollectionManager.removeImage(current, path) } }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
                true
            }
        }
    }

    companion object {
        const val EXTRA_ID = "collectionId"
        const val EXTRA_NIGHT = "isNight"
    }
}
