/*
 * Loads a preview bitmap for an entry, side and codeId by delegating to the given
 * BubblePreviewCache; the result may be null.
 */
package io.legado.app.ui.config

import android.graphics.Bitmap

import io.legado.app.help.config.BubblePackageManager

class BubblePreviewLoader(
    private val cache : BubblePreviewCache

) {
    suspend operator fun invoke(entry: BubblePackageManager.Entry, codeId: Int, left: Boolean): Bitmap? {
        return cache.load(entry, codeId, left)
    }
}
