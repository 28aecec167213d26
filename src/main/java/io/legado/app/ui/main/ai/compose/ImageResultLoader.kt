/*
 * Loads a result's image value into the given ImageView through the app's ImageLoader, and falls
 * back to image_loading_error if loading fails; it fits any (ImageView) -> Unit slot.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import android.widget.ImageView

import io.legado.app.R
import io.legado.app.help.glide.ImageLoader

internal class ImageResultLoader(
    private val context: Context,
    private val image: AiImageResultUi
) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        ImageLoader.load(context, image.image)
            .error(R.drawable.image_loading_error)
            .into(view)
    }
}
