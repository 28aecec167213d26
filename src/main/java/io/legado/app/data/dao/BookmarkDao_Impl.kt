/*
 * Implements BookmarkDao on RoomDatabase helpers. Each query binds its arguments by placeholder
 * position and maps rows through one converter that looks columns up by name.
 */
package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.Bookmark

class BookmarkDao_Impl(
  private val __db: RoomDatabase,
) : BookmarkDao {

  override fun getByBook(bookName: String, bookAuthor: String): List<Bookmark> = __db.queryList(
    "select * from bookmarks where bookName = ? and bookAuthor = ? order by chapterIndex",
    { bindText(1, bookName); bindText(2, bookAuthor) },
    ::__entityStatementConverter_Bookmark,
  )

  /**
   * key is bound twice, once for each like. SQLite's like ignores ASCII case and treats any % or _
   * inside key as a wildcard, so key "a_c" also matches "abc".
   */
  override fun search(bookName: String, bookAuthor: String, key: String): List<Bookmark> = __db.queryList(
    """
        |select * from bookmarks where bookName = ? and bookAuthor = ?
        |and (chapterName like '%'||?||'%' or content like '%'||?||'%') order by chapterIndex
        """.trimMargin(),
    { bindText(1, bookName); bindText(2, bookAuthor); bindText(3, key); bindText(4, key) },
    ::__entityStatementConverter_Bookmark,
  )

  /**
   * The bind indices follow the column list in this statement, and a row that clashes on a key is
   * replaced instead of failing.
   */
  override fun insert(bookmark: Bookmark) = __db.execute(
    "INSERT OR REPLACE INTO `bookmarks` (`time`,`bookName`,`bookAuthor`,`chapterIndex`,`chapterPos`,`chapterName`,`bookText`,`content`) VALUES (?,?,?,?,?,?,?,?)"
  ) {
    bindLong(1, bookmark.time)
    bindText(2, bookmark.bookName)
    bindText(3, bookmark.bookAuthor)
    bindLong(4, bookmark.chapterIndex.toLong())
    bindLong(5, bookmark.chapterPos.toLong())
    bindText(6, bookmark.chapterName)
    bindText(7, bookmark.bookText)
    bindText(8, bookmark.content)
  }

  private fun __entityStatementConverter_Bookmark(statement: SQLiteStatement): Bookmark {
    // Columns are found by name, so the column order of select * does not matter. Integer columns
    // come back as Long and are narrowed with toInt.
    fun text(name: String): String = statement.getText(getColumnIndexOrThrow(statement, name))
    fun long(name: String): Long = statement.getLong(getColumnIndexOrThrow(statement, name))
    return Bookmark(
      long("time"), text("bookName"), text("bookAuthor"), long("chapterIndex").toInt(),
      long("chapterPos").toInt(), text("chapterName"), text("bookText"), text("content"),
    )
  }
}
