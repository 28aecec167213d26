/*
 * Carries keep flags and an optional group name for a book source import.
 */
package io.legado.app.ui.association

data class BookSourceImportOptions(
    val keepName: Boolean,
    val keepGroup: Boolean,
    val keepEnable: Boolean,
    val groupName: String?,
    val addGroup: Boolean,
)
