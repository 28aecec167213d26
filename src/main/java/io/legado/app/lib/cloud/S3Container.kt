package io.legado.app.lib.cloud

/**
 * An S3-style storage container: a bucket on an endpoint, reached with an access key pair; the
 * objects of the app live under [rootPath]. Stored as JSON (Gson), so every field has a default.
 */
data class S3Container(
    val id: String = "",
    val name: String = "",
    val endpoint: String = "",
    val region: String = "us-east-1",
    val bucket: String = "",
    val accessKey: String = "",
    val secretKey: String = "",
    val rootPath: String = "",
    val enabled: Boolean = true,
)
