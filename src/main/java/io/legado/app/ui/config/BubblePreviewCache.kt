package io.legado.app.ui.config

import android.graphics.Bitmap
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.model.ImageProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The bubble images of a local package for the list's previews: `<codeId>_left.png` and
 * `<codeId>_right.png` in the package folder; null for built-in and cloud-only entries.
 */
class BubblePreviewCache {

    suspend fun load(entry: BubblePackageManager.Entry, codeId: Int, left: Boolean): Bitmap? =
        withContext(Dispatchers.IO) {
            val dir = entry.localDir ?: return@withContext null
            ImageProvider.image(dir.resolve("${codeId}_${if (left) "left" else "right"}.png"))
        }
}
