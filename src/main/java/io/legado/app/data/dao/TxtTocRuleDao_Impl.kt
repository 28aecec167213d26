/*
 * Implements TxtTocRuleDao over a RoomDatabase. Reads and the delete go through the queryList,
 * queryFirst and execute helpers, which prepare, bind, step and close each statement. read turns
 * each row into a TxtTocRule, and inserts run the adapter inside a write transaction.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.TxtTocRule

class TxtTocRuleDao_Impl(
  private val __db: RoomDatabase,
) : TxtTocRuleDao {

  private val insertAdapter = object : EntityInsertAdapter<TxtTocRule>() {
    override fun createQuery(): String =
      "INSERT OR REPLACE INTO `txtTocRules` (`id`,`name`,`rule`,`replacement`,`example`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: TxtTocRule) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.rule)
      statement.bindTextOrNull(4, entity.replacement)
      statement.bindTextOrNull(5, entity.example)
    }
  }

  override fun getAll(): List<TxtTocRule> = __db.queryList("select * from txtTocRules order by id") { read(it) }

  override fun get(id: Long): TxtTocRule? =
    __db.queryFirst("select * from txtTocRules where id = ?", { bindLong(1, id) }) { read(it) }

  override fun delete(id: Long) = __db.execute("delete from txtTocRules where id = ?") { bindLong(1, id) }

  /**
   * Columns are looked up by name, so the column order of select * does not matter. A missing
   * column throws, and replacement and example may be null.
   */
  private fun read(it: SQLiteStatement) =
      TxtTocRule(
        it.getLong(getColumnIndexOrThrow(it, "id")),
        it.getText(getColumnIndexOrThrow(it, "name")),
        it.getText(getColumnIndexOrThrow(it, "rule")),
        it.getTextOrNull(getColumnIndexOrThrow(it, "replacement")),
        it.getTextOrNull(getColumnIndexOrThrow(it, "example")),
      )

  /**
   * A rule whose id already exists is overwritten.
   */
  override fun insert(vararg rule: TxtTocRule) = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, rule)
  }
}
