/*
 * Reads, writes and deletes rows of the caches table. A deadline of 0 means no expiry, and reads
 * with a now argument skip expired rows. Keys starting with "v_" hold source variables.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.Cache

@Dao
interface CacheDao {

    /**
     * Returns the row even if its deadline has passed.
     */
    @Query("select * from caches where `key` = :key")
    fun get(key: String): Cache?

    @Query(
        """
        select value from caches
        where `key` = :key
          and (deadline = 0 or deadline > :now)
        """
    )
    fun get(key: String, now: Long): String?

    @Query(
        """
        select cast(length(cast(value as blob)) as integer) as byteCount,
               case when length(cast(value as blob)) <= :maxBytes then value else null end as value
        from caches
        where `key` = :key
          and (deadline = 0 or deadline > :now)
        """
    )
    /**
     * Length is taken on the blob cast, so it counts bytes, not characters. An oversized value
     * still reports byteCount with a null value, and a missing or expired key yields null.
     */
    fun getBoundedValue(key: String, now: Long, maxBytes: Long): BoundedCacheValue?

    @Query("select * from caches where `key` like 'v\\_%' escape '\\'")
    fun getSourceRuntimeCaches(): List<Cache>

    /**
     * REPLACE overwrites any existing row with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg cache: Cache)

    /**
     * Rows with deadline 0 are kept.
     */
    @Query("delete from caches where deadline != 0 and deadline <= :now")
    fun clearDeadline(now: Long)

    @Query("delete from caches where `key` = :key")
    fun delete(key: String)

    @Query(
        """
        delete from caches
        where `key` = :key and length(cast(value as blob)) > :maxBytes
        """
    )
    /**
     * Leaves the row alone when it is within maxBytes or absent.
     */
    fun deleteIfValueOversized(key: String, maxBytes: Long)

    @Query(
        """
        delete from caches
        where `key` = :key and value = :value
        """
    )
    /**
     * Deletes only if the stored value still equals the given one, so a newer write is kept.
     */
    fun deleteIfValueMatches(key: String, value: String)

    /**
     * Matches keys of the form v_<key>_…, with the underscores escaped so they match literally.
     */
    @Query("delete from caches where `key` like 'v\\_'||:key||'\\_%' escape '\\'")
    fun deleteSourceVariables(key: String)

}
