/*
 * Room interface for shelf groups: a live list of the shown groups in display order, and a lookup
 * of one group by its id.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query
import io.legado.app.data.entities.BookGroup
import kotlinx.coroutines.flow.Flow

@Dao
interface BookGroupDao {

    /** The groups the shelf shows, in their order. */
    @Query("select * from book_groups where `show` > 0 order by `order`")
    fun flowShow(): Flow<List<BookGroup>>

    @Query("select * from book_groups where groupId = :id")
    fun getByID(id: Long): BookGroup?

}
