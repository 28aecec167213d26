package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query
import io.legado.app.data.entities.DictRule

@Dao
interface DictRuleDao {

    @Query("select * from dictRules order by sortNumber")
    fun getAll(): List<DictRule>

}
