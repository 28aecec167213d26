/*
 * Stores and lists the reader menu's custom buttons. Listings are sorted by order, then by id.
 * maxOrder lets a caller place a new button after the rest.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.ReadMenuCustomButton
import kotlinx.coroutines.flow.Flow

@Dao
interface ReadMenuCustomButtonDao {

    /**
     * The id tie-break keeps buttons with equal order in a stable sequence.
     */
    @Query("select * from read_menu_custom_buttons order by `order` asc, id asc")
    fun flowAll(): Flow<List<ReadMenuCustomButton>>

    @Query("select * from read_menu_custom_buttons order by `order` asc, id asc")
    fun all(): List<ReadMenuCustomButton>

    @Query("select * from read_menu_custom_buttons where id = :id")
    fun get(id: Long): ReadMenuCustomButton?

    @Query("select max(`order`) from read_menu_custom_buttons")
    fun maxOrder(): Int?

    @Insert
    fun insert(button: ReadMenuCustomButton): Long

    @Update
    fun update(button: ReadMenuCustomButton)

    @Delete
    fun delete(button: ReadMenuCustomButton)

}
