/*
 * Keeps generated images as files, plus one JSON index of their records and the gallery groups.
 * Every read goes through query and every change through edit, both on the IO dispatcher under one
 * mutex. edit rewrites the whole index after its block, so changes made within this process don't
 * overwrite each other. saveGeneratedImage writes the image file first and then adds its record,
 * while delete and cleanupExpiredTemporary remove files together with their records.
 */
package io.legado.app.help.ai

import android.util.Base64
import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.help.http.newCallResponse
import io.legado.app.help.http.okHttpClient
import io.legado.app.ui.main.ai.AiImageProviderConfig
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/**
 * The AI image gallery: generated images are saved as files under filesDir/ai_images, their records
 * (and the gallery's groups) in its index.json. Favourites and grouped images are kept; the others
 * are temporary and go once older than [TEMPORARY_KEEP_MILLIS].
 */
object AiImageGalleryManager {

    /**
     * 32 MiB, checked against the declared Content-Length when there is one and against the bytes
     * actually read.
     */
    const val MAX_IMAGE_BYTES = 32L * 1024L * 1024L
    /**
     * Three days in milliseconds.
     */
    const val TEMPORARY_KEEP_MILLIS = 3L * 24 * 60 * 60 * 1000

    /**
     * Book and character fields copied onto the saved image; all are blank or zero when the image
     * has no book.
     */
    data class ImageMetadata(
        val bookName: String = "",
        val author: String = "",
        val characterId: Long = 0,
        val characterName: String = "",
        val imageType: String = "",
        val promptKey: String = "",
    )

    /**
     * Each new group gets a random UUID as its id unless one is given.
     */
    data class Group(val id: String = UUID.randomUUID().toString(), val name: String = "")

    sealed class GalleryFilter {
        object ALL : GalleryFilter()
        object FAVORITE : GalleryFilter()
        object TEMPORARY : GalleryFilter()
        data class BOOK(val bookKey: String) : GalleryFilter()
        data class GROUP(val groupId: String) : GalleryFilter()
    }

    /**
     * The shape of index.json as GSON reads and writes it.
     */
    private class Index(
        val images: MutableList<AiGeneratedImage> = mutableListOf(),
        val groups: MutableList<Group> = mutableListOf(),
    )

    private val mutex = Mutex()
    /**
     * A getter, so the directory is created again on any access after it was removed.
     */
    private val dir get() = File(appCtx.filesDir, "ai_images").apply { mkdirs() }
    private val indexFile get() = File(dir, "index.json")

    fun buildBookKey(name: String, author: String): String = "${name.trim()}|${author.trim()}"

    /**
     * A missing or unparsable index reads as an empty one.
     */
    private fun read(): Index = indexFile.takeIf { it.exists() }
        ?.let { GSON.fromJsonObject<Index>(it.readText()).getOrNull() } ?: Index()

    /** Reads the index once no edit is writing it. */
    private suspend fun <T> query(block: (Index) -> T): T = withContext(Dispatchers.IO) {
        mutex.withLock { block(read()) }
    }

    /**
     * The block's changes are written back only after it returns; a block that throws writes
     * nothing.
     */
    private suspend fun <T> edit(block: (Index) -> T): T = withContext(Dispatchers.IO) {
        mutex.withLock {
            val index = read()
            block(index).also { indexFile.writeText(GSON.toJson(index)) }
        }
    }

    /** Stores the image of [source] (a data: URL or an http(s) URL) as a new gallery image. */
    suspend fun saveGeneratedImage(
        source: String,
        prompt: String,
        provider: AiImageProviderConfig,
        model: String,
        metadata: ImageMetadata
    ): AiGeneratedImage {
        // Decoding or downloading runs on the IO dispatcher; the limits below are checked on the
        // real byte count.
        val bytes = withContext(Dispatchers.IO) { imageBytes(source) }
        if (bytes.isEmpty()) error("Empty image")
        if (bytes.size > MAX_IMAGE_BYTES) error("Image is too large: ${bytes.size} bytes")
        val id = UUID.randomUUID().toString()
        // The name is a fresh UUID, so no save overwrites another; the extension comes from the
        // first bytes.
        val file = File(dir, "$id.${extension(bytes)}")
        // The file exists before its record goes into the index.
        withContext(Dispatchers.IO) { file.writeBytes(bytes) }
        val image = AiGeneratedImage(
            id = id,
            localPath = file.absolutePath,
            name = metadata.characterName.ifBlank { prompt.trim().lines().first().take(20) },
            prompt = prompt,
            providerId = provider.id,
            providerName = provider.displayName(),
            model = model,
            bookName = metadata.bookName,
            author = metadata.author,
            bookKey = if (metadata.bookName.isBlank()) "" else buildBookKey(metadata.bookName, metadata.author),
            characterId = metadata.characterId,
            characterName = metadata.characterName,
            imageType = metadata.imageType,
            promptKey = metadata.promptKey,
        )
        edit { it.images.add(image) }
        return image
    }

    private suspend fun imageBytes(source: String): ByteArray {
        // The data: prefix matches in any case, and everything after the first comma is decoded as
        // Base64.
        if (source.startsWith("data:", true)) {
            return Base64.decode(source.substringAfter(','), Base64.DEFAULT)
        }
        return okHttpClient.newCallResponse { url(source) }.use { response ->
            if (!response.isSuccessful) error("${response.code} ${response.message}")
            val body = response.body
            // contentLength is -1 when the server sends no length, so this check only catches
            // declared sizes.
            if (body.contentLength() > MAX_IMAGE_BYTES) error("Image is too large")
            val stream = body.source()
            // Buffers at most MAX_IMAGE_BYTES + 1 bytes: a larger body yields exactly one byte too
            // many, which the size check in saveGeneratedImage then rejects without the rest being
            // read.
            stream.request(MAX_IMAGE_BYTES + 1)
            stream.buffer.readByteArray()
        }
    }

    /**
     * Anything the three checks don't recognise is saved as png.
     */
    private fun extension(bytes: ByteArray): String = when {
        bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "jpg"
        bytes.size > 3 && String(bytes, 0, 3, Charsets.ISO_8859_1) == "GIF" -> "gif"
        bytes.size > 12 && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "webp"
        else -> "png"
    }

    /** The images of [filter] whose name, prompt, book or character holds [query], newest first. */
    suspend fun listImages(filter: GalleryFilter = GalleryFilter.ALL, query: String = ""): List<AiGeneratedImage> =
        query { index ->
            index.images.filter { image ->
                when (filter) {
                    // FAVORITE and TEMPORARY read the image's own flags, and BOOK and GROUP
                    // compare keys exactly; the search text is then trimmed and matched
                    // case-insensitively, and a blank query keeps every image of the filter.
                    GalleryFilter.ALL -> true
                    GalleryFilter.FAVORITE -> image.favorite
                    GalleryFilter.TEMPORARY -> image.temporary
                    is GalleryFilter.BOOK -> image.bookKey == filter.bookKey
                    is GalleryFilter.GROUP -> image.groupId == filter.groupId
                }
            }.filter { image ->
                query.isBlank() || listOf(image.name, image.prompt, image.bookName, image.characterName)
                    .any { it.contains(query.trim(), true) }
            }.sortedByDescending { it.createdAt }
        }

    suspend fun getImage(id: String): AiGeneratedImage? = query { index -> index.images.firstOrNull { it.id == id } }

    /**
     * A copy, so callers can't change the index's list.
     */
    suspend fun groups(): List<Group> = query { it.groups.toList() }

    /**
     * Names are trimmed and matched exactly: adding an existing name returns that group instead of
     * a duplicate.
     */
    suspend fun addGroup(name: String): Group = edit { index ->
        index.groups.firstOrNull { it.name == name.trim() } ?: Group(name = name.trim()).also { index.groups.add(it) }
    }

    /**
     * Keeps list order and positions; ids not in the index are ignored.
     */
    private fun update(index: Index, ids: Collection<String>, change: (AiGeneratedImage) -> AiGeneratedImage) {
        index.images.replaceAll { if (it.id in ids) change(it) else it }
    }

    /** Marks the image as a favourite (or not); a [groupId] also puts it into that group. */
    suspend fun setFavorite(id: String, favorite: Boolean, groupId: String?) = edit { index ->
        update(index, listOf(id)) { it.copy(favorite = favorite, groupId = groupId ?: it.groupId) }
    }

    /**
     * Names are stored trimmed.
     */
    suspend fun rename(id: String, name: String) = edit { index ->
        update(index, listOf(id)) { it.copy(name = name.trim()) }
    }

    /** Puts the images into the group, or out of any group with null. */
    suspend fun setGroup(ids: Collection<String>, groupId: String?) = edit { index ->
        update(index, ids) { it.copy(groupId = groupId) }
    }

    /** Removes the images and their files. */
    suspend fun delete(ids: Collection<String>) = edit { index ->
        index.images.filter { it.id in ids }.forEach { File(it.localPath).delete() }
        // Files go first, then records; a file that fails to delete still loses its record.
        index.images.removeAll { it.id in ids }
    }

    /** Removes the temporary images older than [TEMPORARY_KEEP_MILLIS]; returns how many went. */
    suspend fun cleanupExpiredTemporary(now: Long = System.currentTimeMillis()): Int = edit { index ->
        val expired = index.images.filter { it.temporary && now - it.createdAt > TEMPORARY_KEEP_MILLIS }
        // Example: with now at day 4, a temporary image created at day 0.5 is 3.5 days old and
        // goes, while one created at day 1.5 stays.
        expired.forEach { File(it.localPath).delete() }
        index.images.removeAll(expired)
        expired.size
    }
}
