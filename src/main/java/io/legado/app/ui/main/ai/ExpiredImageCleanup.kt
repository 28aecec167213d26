/*
 * A suspending call that hands cleanup of expired temporary images to AiImageGalleryManager.
 */
package io.legado.app.ui.main.ai

import io.legado.app.help.ai.AiImageGalleryManager

internal class ExpiredImageCleanup {
    suspend fun run() {
        AiImageGalleryManager.cleanupExpiredTemporary()
    }
}
