package io.legado.app.help.book.library

/** The versions of one chapter that the cloud library (v3) holds under one book key. */
data class LibraryChapterManifestV3(
    val variants: List<Variant> = emptyList(),
) {
    data class Variant(
        val sourceName: String = "",
        val sourceUrl: String = "",
        val contentHash: String = "",
        val size: Int = 0,
        val updatedAt: Long = 0L,
    )
}
