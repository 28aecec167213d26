/*
 * Lists the AI-generated images saved for one book, filtered by a key built from its name and
 * author. This is the same query that BookAiImagesPanelLoader runs.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.data.entities.Book
import io.legado.app.help.ai.AiImageGalleryManager

internal class BookComposeAiImagesLoader(
    private val targetBook: Book,
) {

    suspend operator fun invoke(): List<AiGeneratedImage> {
        val bookKey = AiImageGalleryManager.buildBookKey(targetBook.name, targetBook.author)
        return AiImageGalleryManager.listImages(
            AiImageGalleryManager.GalleryFilter.BOOK(bookKey),
        )
    }
}
