/*
 * Room data-access interface for the stored read-aloud usage records: callers add one record at a
 * time, list them with optional filters, fetch or delete chosen ids, or wipe the whole table.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.legado.app.data.entities.AiReadAloudUsageRecord

@Dao
interface AiReadAloudUsageRecordDao {

    @Insert
    fun insert(record: AiReadAloudUsageRecord): Long

    /** An empty type or bookUrl matches any; newest first. */
    @Query(
        """
        SELECT * FROM ai_read_aloud_usage_records
        WHERE (:type = '' OR type = :type)
          AND (:bookUrl = '' OR bookUrl = :bookUrl)
        ORDER BY createdAt DESC, id DESC
        LIMIT :limit
        """
    )
    /**
     * Rows with equal createdAt come out highest id first; at most limit rows are returned, and in
     * SQLite a negative limit sets no upper bound.
     */
    fun list(type: String, bookUrl: String, limit: Int): List<AiReadAloudUsageRecord>

    @Query("SELECT * FROM ai_read_aloud_usage_records WHERE id IN (:ids)")
    fun records(ids: List<Long>): List<AiReadAloudUsageRecord>

    @Query("DELETE FROM ai_read_aloud_usage_records WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM ai_read_aloud_usage_records WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Query("DELETE FROM ai_read_aloud_usage_records")
    fun clear()

}
