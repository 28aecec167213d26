package io.legado.app.constant

/**
 * Flags of Book.type.
 */
object BookType {
    /** An audio book: its chapters are media (resourceUrl). */
    const val audio = 0x20

    /** A picture book (manga): its chapters are pages of images. */
    const val image = 0x40

    /** A book read from a file on this device. */
    const val local = 0x100

    /** Read without being kept on the shelf. */
    const val notShelf = 0x400
}
