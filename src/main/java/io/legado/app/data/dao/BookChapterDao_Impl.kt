/*
 * Implements BookChapterDao on a RoomDatabase. Reads pass their SQL and a binding block to the
 * database's query helpers and map each row with one converter. Writes go through entity adapters
 * inside performBlocking with a writable transaction. Both adapters bind the same six columns in
 * the same order, and the converter reads them back by name, so a new column has to be added to
 * both adapter queries, both bind methods and the converter together.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookChapter

class BookChapterDao_Impl(
  private val __db: RoomDatabase,
) : BookChapterDao {

  /**
   * Updates the row whose url and bookUrl equal the entity's; because the same values are written
   * back to those two columns, this cannot move a chapter to another url or book.
   */
  private val __updateAdapterOfBookChapter: EntityDeleteOrUpdateAdapter<BookChapter> = object : EntityDeleteOrUpdateAdapter<BookChapter>() {
    override fun createQuery(): String = "UPDATE OR ABORT `chapters` SET `url` = ?,`title` = ?,`isVolume` = ?,`bookUrl` = ?,`index` = ?,`resourceUrl` = ? WHERE `url` = ? AND `bookUrl` = ?"

    override fun bind(statement: SQLiteStatement, entity: BookChapter) {
      statement.bindText(1, entity.url)
      statement.bindText(2, entity.title)
      // Booleans are stored as 1 or 0; the converter reads any nonzero value as true.
      statement.bindLong(3, if (entity.isVolume) 1L else 0L)
      statement.bindText(4, entity.bookUrl)
      statement.bindLong(5, entity.index.toLong())
      statement.bindTextOrNull(6, entity.resourceUrl)
      statement.bindText(7, entity.url)
      statement.bindText(8, entity.bookUrl)
    }
  }

  private val __insertAdapterOfBookChapter: EntityInsertAdapter<BookChapter> = object : EntityInsertAdapter<BookChapter>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `chapters` (`url`,`title`,`isVolume`,`bookUrl`,`index`,`resourceUrl`) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: BookChapter) {
      statement.bindText(1, entity.url)
      statement.bindText(2, entity.title)
      statement.bindLong(3, if (entity.isVolume) 1L else 0L)
      statement.bindText(4, entity.bookUrl)
      statement.bindLong(5, entity.index.toLong())
      statement.bindTextOrNull(6, entity.resourceUrl)
    }
  }

  override fun getChapterList(bookUrl: String): List<BookChapter> = __db.queryList(
    "select * from chapters where bookUrl = ? order by `index`", { bindText(1, bookUrl) },
    ::__entityStatementConverter_BookChapter,
  )

  override fun getChapter(bookUrl: String, index: Int): BookChapter? = __db.queryFirst(
    "select * from chapters where bookUrl = ? and `index` = ?",
    { bindText(1, bookUrl); bindLong(2, index.toLong()) },
    ::__entityStatementConverter_BookChapter,
  )

  override fun search(bookUrl: String, key: String): List<BookChapter> = __db.queryList(
    "select * from chapters where bookUrl = ? and title like '%'||?||'%' order by `index`",
    { bindText(1, bookUrl); bindText(2, key) },
    ::__entityStatementConverter_BookChapter,
  )

  /**
   * performBlocking(db, readOnly = false, inTransaction = true) runs every chapter's update in one
   * transaction; handleMultiple returns a row count, so Unit is given back explicitly.
   */
  override fun update(vararg bookChapter: BookChapter): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfBookChapter.handleMultiple(_connection, bookChapter)
    Unit
  }

  override fun insert(vararg bookChapter: BookChapter): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBookChapter.insert(_connection, bookChapter)
  }

  override fun delByBook(bookUrl: String) =
      __db.execute("delete from chapters where bookUrl = ?") { bindText(1, bookUrl) }

  /**
   * Looks columns up by name, so the column order of select * does not matter; a missing column
   * throws.
   */
  private fun __entityStatementConverter_BookChapter(statement: SQLiteStatement): BookChapter = BookChapter(
    statement.getText(getColumnIndexOrThrow(statement, "url")),
    statement.getText(getColumnIndexOrThrow(statement, "title")),
    statement.getLong(getColumnIndexOrThrow(statement, "isVolume")) != 0L,
    statement.getText(getColumnIndexOrThrow(statement, "bookUrl")),
    statement.getLong(getColumnIndexOrThrow(statement, "index")).toInt(),
    statement.getTextOrNull(getColumnIndexOrThrow(statement, "resourceUrl")),
  )
}
