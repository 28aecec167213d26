package io.legado.app.constant

/**
 * Flags of Book.type.
 */
object BookType {
    /** Read without being kept on the shelf. */
    const val notShelf = 0x400
}
