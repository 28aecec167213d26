/*
 * Passes an ImageView to releaseComposeImage, as a stateless singleton that fits wherever an
 * (ImageView) -> Unit callback is expected.
 */
package io.legado.app.ui.main.ai.compose

import android.widget.ImageView

import io.legado.app.ui.widget.compose.releaseComposeImage

internal object ImageViewRelease : (ImageView) -> Unit {

    override fun invoke(it: ImageView) {
        releaseComposeImage(it)
    }
}
