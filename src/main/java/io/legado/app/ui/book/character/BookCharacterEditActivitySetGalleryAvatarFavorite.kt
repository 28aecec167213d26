/*
 * Marks the given gallery image as a favorite, the same way a newly generated avatar is marked.
 */
package io.legado.app.ui.book.character

import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.help.ai.AiImageGalleryManager

internal suspend fun BookCharacterEditActivity.setGalleryAvatarFavorite(image: AiGeneratedImage) {
    AiImageGalleryManager.setFavorite(image.id, true, null)
}
