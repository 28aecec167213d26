/*
 * Generates an AI avatar for the character being edited and stores it with metadata for the book
 * and the character. It then marks the image as a favorite in the gallery and returns it wrapped
 * in a Result.
 */
package io.legado.app.ui.book.character

import io.legado.app.data.appDb
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.help.ai.AiImageGalleryManager
import io.legado.app.help.ai.AiImageService

internal suspend fun BookCharacterEditActivity.generateAvatarResult(prompt: String): Result<AiGeneratedImage> {
    return try {
        // 从书籍获取书名和作者
        val book = appDb.bookDao.getBook(bookUrl)
        // A missing book gives an empty name and author rather than a failure.
        val bookName = book?.name ?: ""
        val bookAuthor = book?.author ?: ""
        // 构建类型化元数据，标记 imageType="character_avatar" 便于在画廊中区分角色头像
        val metadata = AiImageGalleryManager.ImageMetadata(
            bookName = bookName,
            author = bookAuthor,
            characterId = character.id,
            characterName = draft.name,
            imageType = "character_avatar",
        )
        val result = AiImageService.generateAndStore(
            prompt = prompt,
            metadata = metadata
        )
        // 通过统一画廊设置收藏，确保角色头像能在画廊中被标记
        AiImageGalleryManager.setFavorite(result.id, true, null)
        Result.success(result)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
