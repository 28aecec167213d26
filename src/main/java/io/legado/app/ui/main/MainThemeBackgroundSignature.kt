/*
 * Value snapshot of background inputs; two snapshots are equal only when every field matches,
 * including file size and modified time.
 */
package io.legado.app.ui.main

import io.legado.app.constant.Theme

data class MainThemeBackgroundSignature(
    val themeMode: Theme,
    val rawPath: String?,
    val resolvedPath: String?,
    val fileLength: Long,
    val fileLastModified: Long,
    val blur: Int,
    val crop: String?,
    val fallbackColor: Int,
    val eInkMode: Boolean,
)
