package io.legado.app.help.book.library

import io.legado.app.lib.cloud.S3Container

/**
 * A book-storage (library) container: the S3 storage [s3] that holds the shared books, the
 * [password] that their files are encrypted with, and the space they used when last counted.
 * Stored as JSON (Gson), so every field has a default.
 */
data class LibraryContainerConfig(
    val id: String = "",
    val name: String = "",
    val s3: S3Container = S3Container(),
    val password: String = "",
    val enabled: Boolean = true,
    val usedBytes: Long = 0L,
    val usageUpdatedAt: Long = 0L,
)
