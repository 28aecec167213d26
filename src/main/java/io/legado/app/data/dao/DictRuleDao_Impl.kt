package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import io.legado.app.data.entities.DictRule

class DictRuleDao_Impl(
  private val __db: RoomDatabase,
) : DictRuleDao {

  override fun getAll(): List<DictRule> = __db.queryList("select * from dictRules order by sortNumber") {
    DictRule(
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getText(getColumnIndexOrThrow(it, "urlRule")),
      it.getText(getColumnIndexOrThrow(it, "showRule")),
      it.getLong(getColumnIndexOrThrow(it, "enabled")) != 0L,
      it.getLong(getColumnIndexOrThrow(it, "sortNumber")).toInt(),
    )
  }
}
