/*
 * Declares the single write for RSS read records, replacing any stored row on conflict.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import io.legado.app.data.entities.RssReadRecord

@Dao
interface RssReadRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg rssReadRecord: RssReadRecord)

}
