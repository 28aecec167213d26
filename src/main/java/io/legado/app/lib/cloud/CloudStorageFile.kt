package io.legado.app.lib.cloud

/**
 * A file in cloud storage: [name] is the last part of its [path] (the object key); [lastModify]
 * is the server's time of the last write in ms.
 */
data class CloudStorageFile(
    val name: String,
    val path: String,
    val size: Long,
    val lastModify: Long,
)
