package io.legado.app.data.entities

/**
 * An image of the AI gallery: the file at [localPath], what made it and what it is for. An image
 * that is neither a favourite nor in a group is temporary and is cleaned up once expired.
 */
data class AiGeneratedImage(
    val id: String,
    val localPath: String,
    val name: String = "",
    val prompt: String = "",
    val providerId: String = "",
    val providerName: String = "",
    val model: String = "",
    val bookName: String = "",
    val author: String = "",
    val bookKey: String = "",
    val characterId: Long = 0,
    val characterName: String = "",
    val imageType: String = "",
    val promptKey: String = "",
    val favorite: Boolean = false,
    val groupId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
) {
    val temporary: Boolean get() = !favorite && groupId == null
}
