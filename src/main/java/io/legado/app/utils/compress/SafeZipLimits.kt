/*
 * Holds the caps that extract checks; init rejects any non-positive value and a total cap smaller
 * than the per-entry cap.
 */
package io.legado.app.utils.compress

data class SafeZipLimits(
    val maxEntries: Int,
    val maxEntryBytes: Long,
    val maxTotalBytes: Long,
    val maxCompressionRatio: Long
) {
    init {
        require(maxEntries > 0)
        require(maxEntryBytes > 0)
        require(maxTotalBytes >= maxEntryBytes)
        require(maxCompressionRatio > 0)
    }
}
