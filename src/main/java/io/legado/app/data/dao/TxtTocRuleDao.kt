/*
 * Room DAO for txtTocRules: it reads all rules in id order or one rule by id, deletes by id, and
 * inserts rules, replacing any rule with the same id.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.TxtTocRule

@Dao
interface TxtTocRuleDao {

    @Query("select * from txtTocRules order by id")
    fun getAll(): List<TxtTocRule>

    @Query("select * from txtTocRules where id = :id")
    fun get(id: Long): TxtTocRule?

    @Query("delete from txtTocRules where id = :id")
    fun delete(id: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg rule: TxtTocRule)
}
