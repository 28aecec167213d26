/*
 * Cache deletion choices, each with a label resource and flags selecting local deletion, remote
 * deletion, or both.
 */
package io.legado.app.ui.book.cache

import io.legado.app.R

enum class CacheDeleteTarget(
    val labelRes: Int,
    val deleteLocal: Boolean,
    val deleteRemote: Boolean
) {
    LOCAL(R.string.cache_manage_delete_local, true, false),
    REMOTE(R.string.cache_manage_delete_remote, false, true),
    BOTH(R.string.cache_manage_delete_both, true, true)
}
