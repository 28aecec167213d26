/*
 * Implements DictRuleDao on RoomDatabase helpers. Queries and deletes bind the name as their only
 * argument, every row is mapped through read, and inserts go through one adapter.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import io.legado.app.data.entities.DictRule

class DictRuleDao_Impl(
  private val __db: RoomDatabase,
) : DictRuleDao {

  override fun getAll(): List<DictRule> = __db.queryList("select * from dictRules order by sortNumber") { read(it) }

  override fun getByName(name: String): DictRule? =
    __db.queryFirst("select * from dictRules where name = ?", { bindText(1, name) }) { read(it) }

  override fun delete(name: String) = __db.execute("delete from dictRules where name = ?") { bindText(1, name) }

  /**
   * All given rules are written in one transaction on a writable connection.
   */
  override fun insert(vararg dictRule: DictRule) = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, dictRule)
  }

  /**
   * This is a property, so it is built with the instance even though it is declared after insert.
   */
  private val insertAdapter = object : EntityInsertAdapter<DictRule>() {
    override fun createQuery(): String =
      "INSERT OR REPLACE INTO `dictRules` (`name`,`urlRule`,`showRule`,`enabled`,`sortNumber`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: DictRule) {
      statement.bindText(1, entity.name)
      statement.bindText(2, entity.urlRule)
      statement.bindText(3, entity.showRule)
      // enabled is stored as 1 or 0, and read turns any nonzero value back into true.
      statement.bindLong(4, if (entity.enabled) 1L else 0L)
      statement.bindLong(5, entity.sortNumber.toLong())
    }
  }

  /**
   * Columns are looked up by name, and the integer sortNumber is narrowed to Int.
   */
  private fun read(it: SQLiteStatement) = DictRule(
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getText(getColumnIndexOrThrow(it, "urlRule")),
      it.getText(getColumnIndexOrThrow(it, "showRule")),
      it.getLong(getColumnIndexOrThrow(it, "enabled")) != 0L,
      it.getLong(getColumnIndexOrThrow(it, "sortNumber")).toInt(),
    )
}
