/*
 * Creates a plain ImageView for a given Context, with CENTER_CROP so the image fills the view and
 * any overflow is cropped while its proportions are kept.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import android.widget.ImageView

internal object ImageViewFactory : (Context) -> ImageView {

    override fun invoke(it: Context): ImageView {
        return ImageView(it).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
}
