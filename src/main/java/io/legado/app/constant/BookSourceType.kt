package io.legado.app.constant

/**
 * Kinds of book source (BookSource.bookSourceType).
 */
object BookSourceType {
    /** A source whose books are pictures (manga): they are image books (BookType.image). */
    const val image = 2

    /** A source whose books are videos: they open in the video player. */
    const val video = 4
}
