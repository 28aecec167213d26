package io.legado.app.help.config

/**
 * Holds a resource's alias, path and type strings, with data-class value equality.
 */
data class PackageResource(
    val alias: String,
    val path: String,
    val type: String
)
