/*
 * Stores reader menu buttons in read_menu_custom_buttons and reads them back as
 * ReadMenuCustomButton. Listings sort by the order column and break ties by id, both in the
 * observed flow and the one-off list, and share one converter that finds columns by name. Insert
 * and update bind the id themselves and take columns 2 to 5 from a shared binder; update and
 * delete match rows by id alone. Writes run in a write transaction through performBlocking.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.ReadMenuCustomButton
import kotlinx.coroutines.flow.Flow

class ReadMenuCustomButtonDao_Impl(
  private val __db: RoomDatabase,
) : ReadMenuCustomButtonDao {

  /** An id of 0 becomes NULL, so SQLite picks the next id. */
  private val __insertAdapter: EntityInsertAdapter<ReadMenuCustomButton> = object : EntityInsertAdapter<ReadMenuCustomButton>() {
    // order is an SQL keyword, hence the backticks wherever the column is named.
    override fun createQuery(): String = "INSERT OR ABORT INTO `read_menu_custom_buttons` (`id`,`name`,`script`,`order`,`lastUpdateTime`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReadMenuCustomButton) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
    }
  }

  private val __updateAdapter: EntityDeleteOrUpdateAdapter<ReadMenuCustomButton> = object : EntityDeleteOrUpdateAdapter<ReadMenuCustomButton>() {
    override fun createQuery(): String = "UPDATE OR ABORT `read_menu_custom_buttons` SET `id` = ?,`name` = ?,`script` = ?,`order` = ?,`lastUpdateTime` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ReadMenuCustomButton) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
      // Parameter 6 is the WHERE key; with the same id in SET, an update never changes a button's
      // id.
      statement.bindLong(6, entity.id)
    }
  }

  private val __deleteAdapter: EntityDeleteOrUpdateAdapter<ReadMenuCustomButton> = object : EntityDeleteOrUpdateAdapter<ReadMenuCustomButton>() {
    // Only the id is bound, so the rest of the passed button plays no part in the delete.
    override fun createQuery(): String = "DELETE FROM `read_menu_custom_buttons` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ReadMenuCustomButton) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * createFlow watches read_menu_custom_buttons and runs the query again after each write to it,
   * emitting the whole sorted list each time. Two buttons with order 2 come out by id, lower
   * first.
   */
  override fun flowAll(): Flow<List<ReadMenuCustomButton>> =
      createFlow(__db, false, arrayOf("read_menu_custom_buttons")) { _connection ->
        _connection.prepare("select * from read_menu_custom_buttons order by `order` asc, id asc").use { _stmt ->
          val _result: MutableList<ReadMenuCustomButton> = mutableListOf()
          while (_stmt.step()) {
            _result.add(__entityStatementConverter(_stmt))
          }
          _result
        }
      }

  override fun all(): List<ReadMenuCustomButton> =
      __db.queryList("select * from read_menu_custom_buttons order by `order` asc, id asc", read = ::__entityStatementConverter)

  /**
   * Null when no button has the id.
   */
  override fun get(id: Long): ReadMenuCustomButton? =
      __db.queryFirst("select * from read_menu_custom_buttons where id = ?", { bindLong(1, id) }, ::__entityStatementConverter)

  /**
   * max() over an empty table yields one NULL row, so null means no buttons yet; orders 0 and 3
   * give 3.
   */
  override fun maxOrder(): Int? =
      __db.queryFirst("select max(`order`) from read_menu_custom_buttons") { it.getIntOrNull(0) }

  override fun insert(button: ReadMenuCustomButton): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapter.insertAndReturnId(_connection, button)
  }

  override fun update(button: ReadMenuCustomButton): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapter.handle(_connection, button)
    Unit
  }

  override fun delete(button: ReadMenuCustomButton): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapter.handle(_connection, button)
    Unit
  }

  /** Columns 2 to 5, shared by the insert and the update. */
  private fun __bindColumns(statement: SQLiteStatement, entity: ReadMenuCustomButton) {
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.script)
    // order is an Int widened to Long here; the converter narrows it back with toInt.
    statement.bindLong(4, entity.order.toLong())
    statement.bindLong(5, entity.lastUpdateTime)
  }

  /**
   * Columns are found by name, so the column order of select * does not matter; a missing name
   * makes getColumnIndexOrThrow throw.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): ReadMenuCustomButton = ReadMenuCustomButton(
    statement.getLong(getColumnIndexOrThrow(statement, "id")),
    statement.getText(getColumnIndexOrThrow(statement, "name")),
    statement.getText(getColumnIndexOrThrow(statement, "script")),
    statement.getLong(getColumnIndexOrThrow(statement, "order")).toInt(),
    statement.getLong(getColumnIndexOrThrow(statement, "lastUpdateTime")),
  )
}
