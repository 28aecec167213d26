/*
 * Declares Room access to dictionary rules. Rules are looked up and deleted by name, listed by
 * sortNumber, and inserted with replacement on conflict.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.DictRule

@Dao
interface DictRuleDao {

    @Query("select * from dictRules order by sortNumber")
    fun getAll(): List<DictRule>

    @Query("select * from dictRules where name = :name")
    fun getByName(name: String): DictRule?

    @Query("delete from dictRules where name = :name")
    fun delete(name: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg dictRule: DictRule)

}
