/*
 * Carries a cached value's byte size and the value, or null when it exceeds the limit.
 */
package io.legado.app.data.dao

data class BoundedCacheValue(
    val byteCount: Long,
    val value: String?,
)
