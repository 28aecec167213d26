/*
 * Result of extracting a bubble package: its manifest file, entry count and extracted byte total.
 */
package io.legado.app.help.config

import java.io.File

data class ExtractedBubblePackage(
    val manifestFile: File,
    val entryCount: Int,
    val extractedBytes: Long
)
