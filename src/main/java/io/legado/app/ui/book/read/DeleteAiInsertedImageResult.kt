/*
 * Forwards image removal by src, paragraph and in-paragraph index, returning its Boolean result.
 */
package io.legado.app.ui.book.read

internal fun ReadBookActivity.deleteAiInsertedImageResult(
    src: String,
    paragraphNum: Int,
    imageIndexInParagraph: Int
): Boolean = removeAiInsertedImageFromCurrentChapter(
    src,
    paragraphNum,
    imageIndexInParagraph
)
