/*
 * Lists the AI-generated images saved for one book, using a gallery key built from the book's name
 * and author as the only filter.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.entities.AiGeneratedImage
import io.legado.app.data.entities.Book
import io.legado.app.help.ai.AiImageGalleryManager

internal class BookAiImagesPanelLoader(
    private val safeBook: Book
) {

    suspend operator fun invoke(): List<AiGeneratedImage> {
        val bookKey = AiImageGalleryManager.buildBookKey(safeBook.name, safeBook.author)
        return AiImageGalleryManager.listImages(
            AiImageGalleryManager.GalleryFilter.BOOK(bookKey)
        )
    }
}
