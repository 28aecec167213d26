package io.legado.app.help.book.library

/** Where the cloud library (v3) keeps a book's chapters in a container. */
object LibraryCloudPaths {

    fun bookPrefix(bookKey: String) = "library/v3/$bookKey/"

    /** The chapter's current text (a [LibraryChapterPayloadV3]). */
    fun v3CurrentPath(bookKey: String, chapterKey: String) = "${bookPrefix(bookKey)}$chapterKey/current.bin"

    /** The chapter's versions (a [LibraryChapterManifestV3]). */
    fun v3ManifestPath(bookKey: String, chapterKey: String) = "${bookPrefix(bookKey)}$chapterKey/manifest.bin"

    /** One version's text (a [LibraryChapterPayloadV3]). */
    fun v3VariantPath(bookKey: String, chapterKey: String, contentHash: String) =
        "${bookPrefix(bookKey)}$chapterKey/variants/$contentHash.bin"
}
