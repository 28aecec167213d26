/*
 * Handles a tap on an AI image result by opening AiImagePreviewDialog for its image id and then
 * calling onDismiss.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

import io.legado.app.ui.main.ai.AiImagePreviewDialog
import io.legado.app.utils.showDialogFragment

internal class ImageResultOpenAction(
    private val image: AiImageResultUi,
    private val context: Context,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The preview opens only when imageId is not blank and context is an AppCompatActivity;
        // otherwise nothing opens, but onDismiss below still runs.
        if (image.imageId.isNotBlank()) {
            (context as? AppCompatActivity)?.let { activity ->
                activity.showDialogFragment(
                    AiImagePreviewDialog(image.imageId)
                )
            }
        }
        onDismiss()
    }
}
