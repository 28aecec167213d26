/*
 * Reads the saved discover result for a source key and URL.
 */
package io.legado.app.ui.main.explore

internal fun ExploreFragment.loadDiscoverCache(
    sourceKey: String,
    targetUrl: String
): ModernDiscoverResultCache? {
    return readModernDiscoverCache(sourceKey, targetUrl)
}
