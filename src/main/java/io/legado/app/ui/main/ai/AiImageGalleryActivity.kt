/*
 * Shows the stored generated images in a two-column grid and lets the user filter, search, preview
 * and batch-edit them. Every change goes through load: typing in the search box, tapping a filter
 * chip, finishing a batch action, or a change reported by the preview dialog. load cancels any
 * earlier fetch, reloads the images and groups, and rebuilds the filter row. The activity and its
 * adapter share the current filter, the loaded images, the selected ids and the selecting flag,
 * and the adapter reads them on every bind. Selection mode starts with a long press and ends only
 * through endSelection, which clears it and reloads.
 */
package io.legado.app.ui.main.ai

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.R
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.databinding.ActivityAiImageGalleryBinding
import io.legado.app.databinding.ItemAiGeneratedImageBinding
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.ai.AiImageGalleryManager.GalleryFilter
import io.legado.app.help.glide.ImageLoader
import io.legado.app.utils.showDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The AI image gallery: search, filters (all, favourites, temporary, this book, each group), a tap
 * previews an image, a long press starts the batch bar (select all, group, delete). Started with the
 * extras "bookKey" and "bookName" it opens on that book's images.
 */
class AiImageGalleryActivity : AppCompatActivity(), AiImagePreviewDialog.OnChangedListener {

    val binding by lazy { ActivityAiImageGalleryBinding.inflate(layoutInflater) }
    /**
     * The filter used by the next load. Chip taps replace it, and onCreate may start it on the
     * book filter.
     */
    private var filter: GalleryFilter = GalleryFilter.ALL
    /**
     * Built once from the bookKey extra and kept as the same instance. It seeds the starting
     * filter and also supplies the book's chip on every rebuild. It is null when the activity was
     * started without that extra.
     */
    private val bookFilter by lazy { intent.getStringExtra("bookKey")?.let { GalleryFilter.BOOK(it) } }
    /**
     * The running fetch, kept so a newer load can cancel it and an older result cannot overwrite a
     * newer one.
     */
    private var loadJob: Job? = null
    private var images: List<AiGeneratedImage> = emptyList()
    /**
     * Ids of the selected images, in the order they were picked. load trims the set to ids that
     * are still listed.
     */
    private val selected = linkedSetOf<String>()
    /**
     * True while the batch bar is shown. Taps then toggle selection instead of opening the
     * preview.
     */
    private var selecting = false
    private val adapter = ImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bookFilter?.let { filter = it }
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = adapter
        binding.etSearch.addTextChangedListener { load() }
        binding.btnBatchCancel.setOnClickListener { endSelection() }
        binding.btnBatchSelectAll.setOnClickListener {
            // load keeps selected a subset of images, so equal sizes mean everything is selected
            // and the press clears the set. With 3 images and 3 selected the press empties it;
            // with 2 selected it selects all 3.
            if (selected.size == images.size) selected.clear() else selected.addAll(images.map { it.id })
            upSelection()
        }
        binding.btnBatchGroup.setOnClickListener {
            // The ids are copied now, so the group is applied to what was selected when the button
            // was pressed, even if the list reloads while the dialog is open.
            val ids = selected.toList()
            // Nothing happens with an empty selection. The chosen group id may be null, which
            // takes the images out of any group.
            if (ids.isNotEmpty()) chooseImageGroup(this, lifecycleScope) { groupId ->
                lifecycleScope.launch {
                    AiImageGalleryManager.setGroup(ids, groupId)
                    // Going through endSelection leaves selection mode and reloads, so the new
                    // grouping shows.
                    endSelection()
                }
            }
        }
        binding.btnBatchDelete.setOnClickListener {
            val ids = selected.toList()
            // Asks for confirmation first, with the number of images in the message.
            if (ids.isNotEmpty()) AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.ai_image_batch_delete_msg, ids.size))
                .setPositiveButton(R.string.ok) { _, _ ->
                    lifecycleScope.launch {
                        AiImageGalleryManager.delete(ids)
                        endSelection()
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        load()
    }

    /**
     * The preview dialog calls this after a rename, regrouping, favourite change or delete, so the
     * grid reflects the change.
     */
    override fun onImageChanged() = load()

    private fun load() {
        // Cancelling first means that, while the user types quickly, only the fetch for the latest
        // query stays alive.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            images = AiImageGalleryManager.listImages(filter, binding.etSearch.text.toString())
            // Drops the ids of images the new filter or search no longer shows, so the count and
            // select-all only concern listed items.
            selected.retainAll(images.map { it.id }.toSet())
            // The filter row is rebuilt on every load, so new or removed groups appear at once.
            upFilters(AiImageGalleryManager.groups())
            binding.tvEmpty.isVisible = images.isEmpty()
            adapter.notifyDataSetChanged()
            upSelection()
        }
    }

    /**
     * The fixed chips come first (all, favourite, temporary), then the book chip when the activity
     * was started for a book, then one chip per group in the order given. The chip equal to the
     * current filter is fully opaque and the others are drawn at 55 %.
     */
    private fun upFilters(groups: List<AiImageGalleryManager.Group>) {
        val filters = buildList {
            add(GalleryFilter.ALL to getString(R.string.all))
            add(GalleryFilter.FAVORITE to getString(R.string.ai_image_filter_favorite))
            add(GalleryFilter.TEMPORARY to getString(R.string.ai_image_filter_temporary))
            // The book chip is labelled with the bookName extra, or with the raw book key when
            // that extra is missing or blank.
            bookFilter?.let { add(it to intent.getStringExtra("bookName").orEmpty().ifBlank { it.bookKey }) }
            groups.forEach { add(GalleryFilter.GROUP(it.id) to it.name) }
        }
        binding.filterContainer.removeAllViews()
        filters.forEach { (f, label) ->
            binding.filterContainer.addView(TextView(this).apply {
                text = label
                setPadding(24, 16, 24, 16)
                isSelected = f == filter
                alpha = if (f == filter) 1f else 0.55f
                setOnClickListener {
                    // The filter is set before load so the next fetch and the rebuilt chips both
                    // use it.
                    filter = f
                    load()
                }
            })
        }
    }

    private fun toggle(image: AiGeneratedImage) {
        // remove returns false when the id was not selected, so this one line flips membership
        // either way.
        if (!selected.remove(image.id)) selected.add(image.id)
        upSelection()
    }

    private fun endSelection() {
        selecting = false
        selected.clear()
        load()
    }

    /**
     * Redraws every cell so the selected marks follow the set. It runs after each toggle and at
     * the end of each load.
     */
    private fun upSelection() {
        binding.batchBar.isVisible = selecting
        binding.tvBatchCount.text = getString(R.string.ai_image_selected_count, selected.size)
        adapter.notifyDataSetChanged()
    }

    private class Holder(val binding: ItemAiGeneratedImageBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class ImageAdapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAiGeneratedImageBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val image = images[position]
            holder.binding.run {
                // The tag remembers which file the view already shows. The frequent full redraws
                // during selection then don't start a new image load for an unchanged cell.
                if (ivImage.tag != image.localPath) {
                    ivImage.tag = image.localPath
                    ImageLoader.load(this@AiImageGalleryActivity, image.localPath).into(ivImage)
                }
                tvName.text = image.name
                tvPrompt.text = image.prompt
                // Favourite wins over temporary when both are set. Any other image is labelled as
                // grouped.
                tvState.text = getString(
                    when {
                        image.favorite -> R.string.ai_image_filter_favorite
                        image.temporary -> R.string.ai_image_filter_temporary
                        else -> R.string.ai_image_grouped
                    }
                )
                tvSelected.isVisible = selecting && image.id in selected
                root.setOnClickListener {
                    if (selecting) toggle(image) else showDialogFragment(AiImagePreviewDialog(image.id))
                }
                // A long press enters selection mode and also selects this image. Returning true
                // consumes the press, so no click follows it.
                root.setOnLongClickListener {
                    selecting = true
                    toggle(image)
                    true
                }
            }
        }
    }
}

/** Lets the user pick a group of the gallery, make a new one, or take images out of any group (null). */
internal fun chooseImageGroup(context: Context, scope: CoroutineScope, onChosen: (String?) -> Unit) {
    // The groups are read inside the coroutine, before the dialog is built.
    scope.launch {
        val groups = AiImageGalleryManager.groups()
        // The list holds the groups followed by two extra rows, new group and no group. With two
        // groups, index 2 creates a group and index 3 passes null.
        val labels = groups.map { it.name } + context.getString(R.string.ai_image_new_group) +
            context.getString(R.string.ai_image_no_group)
        AlertDialog.Builder(context)
            .setTitle(R.string.ai_image_group)
            .setItems(labels.toTypedArray()) { _, which ->
                when (which) {
                    in groups.indices -> onChosen(groups[which].id)
                    // A group is created only for a non-blank name, and its id is handed on once
                    // addGroup returns. A blank name or cancel changes nothing.
                    groups.size -> {
                        val edit = EditText(context)
                        AlertDialog.Builder(context)
                            .setTitle(R.string.ai_image_new_group)
                            .setView(edit)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                val name = edit.text.toString()
                                if (name.isNotBlank()) scope.launch { onChosen(AiImageGalleryManager.addGroup(name).id) }
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                    else -> onChosen(null)
                }
            }
            .show()
    }
}
