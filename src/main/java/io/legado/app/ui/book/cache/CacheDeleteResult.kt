/*
 * Carries how many local and remote items a cache deletion removed, plus optional error text, and
 * picks the message resource to show.
 */
package io.legado.app.ui.book.cache

import io.legado.app.R

data class CacheDeleteResult(
    val deletedLocal: Int = 0,
    val deletedRemote: Int = 0,
    val errorMessage: String? = null
) {
    val messageRes: Int?
        get() = when {
            deletedLocal > 0 || deletedRemote > 0 -> {
                R.string.delete_success
            }

            // Counts take priority over an error, so (0, 0, "x") gives null while (1, 0, "x")
            // still reports success.
            errorMessage != null -> {
                null
            }

            else -> {
                R.string.cache_manage_delete_none
            }
        }
}
