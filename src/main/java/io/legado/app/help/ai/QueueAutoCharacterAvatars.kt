/*
 * Generates an avatar image for each listed character that belongs to the given book key and has
 * none yet, then stores the image path on that character. Each id runs inside its own runCatching,
 * so a failure is logged and the loop moves on to the next id.
 */
package io.legado.app.help.ai

import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig

internal suspend fun queueAutoCharacterAvatars(
    ids: List<Long>,
    sourceBookUrl: String,
    characterBookKey: String
) {
    ids.forEach { characterId ->
        runCatching {
            // The setting and provider are checked again for every id. Returning to the forEach
            // label skips only the current id.
            if (!AppConfig.aiReadAloudAutoCreateAvatar) return@forEach
            if (AiImageService.currentProviderOrNull() == null) return@forEach
            val character = appDb.bookCharacterDao.getCharacter(characterId) ?: return@forEach
            // Characters under another book key, or with any non-blank avatar, are left alone.
            if (character.bookUrl != characterBookKey || character.avatar.isNotBlank()) return@forEach
            // A missing book still yields metadata, with an empty name and author.
            val book = appDb.bookDao.getBook(sourceBookUrl)
            val prompt = AiReadAloudRoleService.buildAutoCharacterAvatarPrompt(character)
            val metadata = AiImageGalleryManager.ImageMetadata(
                bookName = book?.name ?: "",
                author = book?.author ?: "",
                characterId = character.id,
                characterName = character.displayName(),
                imageType = "character_avatar",
                promptKey = "auto_created_character"
            )
            val image = AiImageService.generateAndStore(prompt, metadata = metadata)
            AiImageGalleryManager.setFavorite(image.id, true, null)
            // Re-read the character: the avatar may have been set while the image was generated
            appDb.bookCharacterDao.getCharacter(characterId)?.let { current ->
                if (current.bookUrl == characterBookKey && current.avatar.isBlank()) {
                    appDb.bookCharacterDao.updateCharacter(
                        current.copy(
                            avatar = image.localPath,
                            updatedAt = System.currentTimeMillis()
                        )
                    )
                }
            }
        }.onFailure {
            AppLog.put("自动生成角色头像失败\n${it.localizedMessage}", it, false)
        }
    }
}
