/*
 * Shows one stored image full screen and lets the user rename, regroup, favourite or delete it,
 * looking it up again by id after every change. Each edit goes through change, which runs the
 * manager call, tells the hosting activity through OnChangedListener and then reloads. Delete
 * notifies the host and closes the dialog instead of reloading. The view binding exists only
 * between onCreateView and onDestroyView, so code that resumes after a suspension checks it before
 * touching views.
 */
package io.legado.app.ui.main.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.databinding.DialogAiImagePreviewBinding
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.glide.ImageLoader
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch

/**
 * One gallery image full size, with rename, group, favourite and delete. Tells its host
 * ([OnChangedListener]) when the image changed.
 */
class AiImagePreviewDialog() : DialogFragment() {

    /**
     * The id travels in the arguments so the dialog survives recreation, which builds fragments
     * through the no-argument constructor.
     */
    constructor(imageId: String) : this() {
        arguments = Bundle().apply { putString("imageId", imageId) }
    }

    fun interface OnChangedListener {
        fun onImageChanged()
    }

    private var _binding: DialogAiImagePreviewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * The last loaded copy, null until the first load finishes. It supplies the current name and
     * favourite state to the buttons.
     */
    private var image: AiGeneratedImage? = null
    /**
     * Read from the arguments on each use. A missing id reads as an empty string.
     */
    private val imageId get() = requireArguments().getString("imageId").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives a full-screen dialog without a title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogAiImagePreviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnRename.setOnClickListener { rename() }
        binding.btnGroup.setOnClickListener {
            chooseImageGroup(requireContext(), lifecycleScope) { groupId ->
                change { AiImageGalleryManager.setGroup(listOf(imageId), groupId) }
            }
        }
        binding.btnFavorite.setOnClickListener {
            // Before the first load, image is null, so a tap then marks the image as a favourite.
            val favorite = image?.favorite != true
            change { AiImageGalleryManager.setFavorite(imageId, favorite, null) }
        }
        binding.btnDelete.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(R.string.ai_image_delete_msg)
                .setPositiveButton(R.string.ok) { _, _ ->
                    lifecycleScope.launch {
                        AiImageGalleryManager.delete(listOf(imageId))
                        // The host is told before the dialog closes, so the gallery reloads
                        // without the deleted image.
                        notifyChanged()
                        dismissAllowingStateLoss()
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun load() {
        lifecycleScope.launch {
            val loaded = AiImageGalleryManager.getImage(imageId)
            // The view may be gone by the time the lookup returns. In that case nothing is
            // updated.
            val b = _binding ?: return@launch
            // An image that no longer exists closes the dialog with a notice.
            if (loaded == null) {
                requireContext().toastOnUi(R.string.ai_image_not_found)
                dismissAllowingStateLoss()
                return@launch
            }
            // Only a different file path starts a new image load, so a rename or favourite change
            // doesn't reload the picture.
            if (image?.localPath != loaded.localPath) ImageLoader.load(requireContext(), loaded.localPath).into(b.photoView)
            image = loaded
            // An unnamed image is titled with its prompt.
            b.tvTitle.text = loaded.name.ifBlank { loaded.prompt }
            b.btnFavorite.setText(if (loaded.favorite) R.string.ai_image_unfavorite else R.string.ai_image_favorite)
        }
    }

    private fun rename() {
        // The field starts with the current name. A blank result is ignored.
        val edit = EditText(requireContext()).apply { setText(image?.name.orEmpty()) }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ai_image_rename)
            .setView(edit)
            .setPositiveButton(R.string.ok) { _, _ ->
                val name = edit.text.toString()
                if (name.isNotBlank()) change { AiImageGalleryManager.rename(imageId, name) }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Runs the edit, then tells the host, then reloads, in that order, so both the gallery and
     * this dialog show the stored result.
     */
    private fun change(block: suspend () -> Unit) {
        lifecycleScope.launch {
            block()
            notifyChanged()
            load()
        }
    }

    /**
     * A host activity that doesn't implement OnChangedListener gets no notice.
     */
    private fun notifyChanged() {
        (activity as? OnChangedListener)?.onImageChanged()
    }
}
