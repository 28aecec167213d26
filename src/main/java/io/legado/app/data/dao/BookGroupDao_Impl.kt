/*
 * Implements BookGroupDao on a RoomDatabase; the Flow and the single lookup both map rows by
 * position through one reader.
 */
package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookGroup
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

class BookGroupDao_Impl(
  private val __db: RoomDatabase,
) : BookGroupDao {

  /**
   * createFlow reruns the query and emits again whenever book_groups changes.
   */
  override fun flowShow(): Flow<List<BookGroup>> =
      createFlow(__db, false, arrayOf("book_groups")) { _connection ->
        _connection.prepare("select * from book_groups where `show` > 0 order by `order`").use { _stmt ->
          val _result: MutableList<BookGroup> = mutableListOf()
          while (_stmt.step()) {
            _result.add(__readGroup(_stmt))
          }
          _result
        }
      }

  /**
   * Null when no group has this id.
   */
  override fun getByID(id: Long): BookGroup? =
      __db.queryFirst("select * from book_groups where groupId = ?", { bindLong(1, id) }, ::__readGroup)

  /** `select *` follows the table's column order: groupId, groupName, order, show, bookSort. */
  private fun __readGroup(statement: SQLiteStatement): BookGroup = BookGroup(
    statement.getLong(0),
    statement.getText(1),
    statement.getLong(2).toInt(),
    statement.getLong(3) != 0L,
    statement.getLong(4).toInt(),
  )

  /**
   * No type converters are needed, since every group column maps to plain text, an integer or a
   * boolean.
   */
  companion object {
    fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
