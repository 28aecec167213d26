/*
 * Stores and reads a small recent-reading log kept in the `readRecentBooks` table, where each row
 * pairs a book URL with a last-read timestamp, and turns it into full `Book` records by joining
 * with the `books` table. Every method runs through Room's `performBlocking` on the one shared
 * `RoomDatabase`. Queries pass read-only without a transaction, and writes pass not-read-only
 * inside a transaction. Each method prepares its own statement, binds parameters from index 1,
 * steps it and closes it in a `finally` block. No call order between the methods is required.
 */
package io.legado.app.`data`.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.`data`.entities.Book
import io.legado.app.`data`.entities.Book.Converters
import io.legado.app.`data`.entities.Book.ReadConfig
import io.legado.app.`data`.entities.ReadRecentBook
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ReadRecentBookDao_Impl(
  __db: RoomDatabase,
) : ReadRecentBookDao {
  /**
   * Database handle shared by every method; each call borrows a connection from it through
   * `performBlocking`.
   */
  private val __db: RoomDatabase

  /**
   * Used only by `recentBooks` to turn the stored `readConfig` text back into a `ReadConfig`
   * object.
   */
  private val converters: Converters = Converters()

  private val __insertAdapterOfReadRecentBook: EntityInsertAdapter<ReadRecentBook>

  init {
    this.__db = __db
    // The adapter owns the insert SQL and binding for `ReadRecentBook`, so `insert` only has to
    // hand it a connection and the record.
    this.__insertAdapterOfReadRecentBook = object : EntityInsertAdapter<ReadRecentBook>() {
      // `OR REPLACE` makes a row that clashes with an existing one on a unique or primary key
      // replace it instead of raising a constraint error.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `readRecentBooks` (`bookUrl`,`lastRead`) VALUES (?,?)"

      // Parameter indexes are 1-based and follow the column list in `createQuery`: 1 is `bookUrl`,
      // 2 is `lastRead`.
      protected override fun bind(statement: SQLiteStatement, entity: ReadRecentBook) {
        statement.bindText(1, entity.bookUrl)
        statement.bindLong(2, entity.lastRead)
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so the insert is committed as one unit.
   */
  public override fun insert(record: ReadRecentBook): Unit = performBlocking(__db, false, true) {
      _connection ->
    __insertAdapterOfReadRecentBook.insert(_connection, record)
  }

  public override fun recentBooks(limit: Int): List<Book> {
    // Returns at most one row per (name, author) pair, choosing the entry with the newest
    // `lastRead`, and skips books with an empty name. A NULL author and '' count as the same
    // author because of `ifnull`. Example: rows A (lastRead 100) and B (lastRead 200) both point
    // to books named "X" with no author. The correlated subquery yields B for both, so only B
    // survives. If two entries tie on `lastRead`, `limit 1` may pick either one.
    val _sql: String = """
        |
        |        select books.* from readRecentBooks
        |        inner join books on readRecentBooks.bookUrl = books.bookUrl
        |        where books.name != ''
        |        and readRecentBooks.bookUrl = (
        |            select innerRecent.bookUrl from readRecentBooks as innerRecent
        |            inner join books as innerBooks on innerRecent.bookUrl = innerBooks.bookUrl
        |            where innerBooks.name = books.name
        |            and ifnull(innerBooks.author, '') = ifnull(books.author, '')
        |            order by innerRecent.lastRead desc
        |            limit 1
        |        )
        |        order by readRecentBooks.lastRead desc
        |        limit ?
        |        
        """.trimMargin()
    // The read is read-only and runs outside a transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite treats a negative limit as no limit, and a limit of 0 gives an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        // The query selects `books.*`, so columns are found by name instead of position. Each
        // lookup is done once before the loop and throws if the result has no column with that
        // name.
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfTocUrl: Int = getColumnIndexOrThrow(_stmt, "tocUrl")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginName: Int = getColumnIndexOrThrow(_stmt, "originName")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCustomTag: Int = getColumnIndexOrThrow(_stmt, "customTag")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfCustomCoverUrl: Int = getColumnIndexOrThrow(_stmt, "customCoverUrl")
        val _columnIndexOfIntro: Int = getColumnIndexOrThrow(_stmt, "intro")
        val _columnIndexOfCustomIntro: Int = getColumnIndexOrThrow(_stmt, "customIntro")
        val _columnIndexOfCharset: Int = getColumnIndexOrThrow(_stmt, "charset")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfLatestChapterTitle: Int = getColumnIndexOrThrow(_stmt, "latestChapterTitle")
        val _columnIndexOfLatestChapterTime: Int = getColumnIndexOrThrow(_stmt, "latestChapterTime")
        val _columnIndexOfLastCheckTime: Int = getColumnIndexOrThrow(_stmt, "lastCheckTime")
        val _columnIndexOfLastCheckCount: Int = getColumnIndexOrThrow(_stmt, "lastCheckCount")
        val _columnIndexOfTotalChapterNum: Int = getColumnIndexOrThrow(_stmt, "totalChapterNum")
        val _columnIndexOfDurChapterTitle: Int = getColumnIndexOrThrow(_stmt, "durChapterTitle")
        val _columnIndexOfDurChapterIndex: Int = getColumnIndexOrThrow(_stmt, "durChapterIndex")
        val _columnIndexOfDurVolumeIndex: Int = getColumnIndexOrThrow(_stmt, "durVolumeIndex")
        val _columnIndexOfChapterInVolumeIndex: Int = getColumnIndexOrThrow(_stmt,
            "chapterInVolumeIndex")
        val _columnIndexOfDurChapterPos: Int = getColumnIndexOrThrow(_stmt, "durChapterPos")
        val _columnIndexOfDurChapterTime: Int = getColumnIndexOrThrow(_stmt, "durChapterTime")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfCanUpdate: Int = getColumnIndexOrThrow(_stmt, "canUpdate")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfOriginOrder: Int = getColumnIndexOrThrow(_stmt, "originOrder")
        val _columnIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _columnIndexOfReadConfig: Int = getColumnIndexOrThrow(_stmt, "readConfig")
        val _columnIndexOfSyncTime: Int = getColumnIndexOrThrow(_stmt, "syncTime")
        val _result: MutableList<Book> = mutableListOf()
        // Each `step()` moves to the next row and returns false once the rows run out, so an empty
        // result gives an empty list.
        while (_stmt.step()) {
          val _item: Book
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpTocUrl: String
          _tmpTocUrl = _stmt.getText(_columnIndexOfTocUrl)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginName: String
          _tmpOriginName = _stmt.getText(_columnIndexOfOriginName)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          // Nullable text columns are checked with `isNull` first, so that a SQL NULL becomes a
          // Kotlin null instead of being read as text.
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpCustomTag: String?
          if (_stmt.isNull(_columnIndexOfCustomTag)) {
            _tmpCustomTag = null
          } else {
            _tmpCustomTag = _stmt.getText(_columnIndexOfCustomTag)
          }
          val _tmpCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmpCustomCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCustomCoverUrl)) {
            _tmpCustomCoverUrl = null
          } else {
            _tmpCustomCoverUrl = _stmt.getText(_columnIndexOfCustomCoverUrl)
          }
          val _tmpIntro: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmpIntro = null
          } else {
            _tmpIntro = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmpCustomIntro: String?
          if (_stmt.isNull(_columnIndexOfCustomIntro)) {
            _tmpCustomIntro = null
          } else {
            _tmpCustomIntro = _stmt.getText(_columnIndexOfCustomIntro)
          }
          val _tmpCharset: String?
          if (_stmt.isNull(_columnIndexOfCharset)) {
            _tmpCharset = null
          } else {
            _tmpCharset = _stmt.getText(_columnIndexOfCharset)
          }
          val _tmpType: Int
          // Integer columns come back as `Long`, and `toInt()` keeps only the low 32 bits, so a
          // value outside the `Int` range would wrap around.
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpGroup: Long
          _tmpGroup = _stmt.getLong(_columnIndexOfGroup)
          val _tmpLatestChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmpLatestChapterTitle = null
          } else {
            _tmpLatestChapterTitle = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmpLatestChapterTime: Long
          _tmpLatestChapterTime = _stmt.getLong(_columnIndexOfLatestChapterTime)
          val _tmpLastCheckTime: Long
          _tmpLastCheckTime = _stmt.getLong(_columnIndexOfLastCheckTime)
          val _tmpLastCheckCount: Int
          _tmpLastCheckCount = _stmt.getLong(_columnIndexOfLastCheckCount).toInt()
          val _tmpTotalChapterNum: Int
          _tmpTotalChapterNum = _stmt.getLong(_columnIndexOfTotalChapterNum).toInt()
          val _tmpDurChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfDurChapterTitle)) {
            _tmpDurChapterTitle = null
          } else {
            _tmpDurChapterTitle = _stmt.getText(_columnIndexOfDurChapterTitle)
          }
          val _tmpDurChapterIndex: Int
          _tmpDurChapterIndex = _stmt.getLong(_columnIndexOfDurChapterIndex).toInt()
          val _tmpDurVolumeIndex: Int
          _tmpDurVolumeIndex = _stmt.getLong(_columnIndexOfDurVolumeIndex).toInt()
          val _tmpChapterInVolumeIndex: Int
          _tmpChapterInVolumeIndex = _stmt.getLong(_columnIndexOfChapterInVolumeIndex).toInt()
          val _tmpDurChapterPos: Int
          _tmpDurChapterPos = _stmt.getLong(_columnIndexOfDurChapterPos).toInt()
          val _tmpDurChapterTime: Long
          _tmpDurChapterTime = _stmt.getLong(_columnIndexOfDurChapterTime)
          val _tmpWordCount: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmpWordCount = null
          } else {
            _tmpWordCount = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmpCanUpdate: Boolean
          val _tmp: Int
          // SQLite has no boolean type: 0 maps to false and any other value maps to true.
          _tmp = _stmt.getLong(_columnIndexOfCanUpdate).toInt()
          _tmpCanUpdate = _tmp != 0
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpOriginOrder: Int
          _tmpOriginOrder = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpReadConfig: ReadConfig?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfReadConfig)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfReadConfig)
          }
          // A NULL column reaches the converter as null, and the converter alone decides what
          // `ReadConfig` results.
          _tmpReadConfig = converters.stringToReadConfig(_tmp_1)
          val _tmpSyncTime: Long
          _tmpSyncTime = _stmt.getLong(_columnIndexOfSyncTime)
          // The arguments are positional and must match the parameter order of `Book`'s
          // constructor; a new column needs both an index lookup above and a slot here.
          _item =
              Book(_tmpBookUrl,_tmpTocUrl,_tmpOrigin,_tmpOriginName,_tmpName,_tmpAuthor,_tmpKind,_tmpCustomTag,_tmpCoverUrl,_tmpCustomCoverUrl,_tmpIntro,_tmpCustomIntro,_tmpCharset,_tmpType,_tmpGroup,_tmpLatestChapterTitle,_tmpLatestChapterTime,_tmpLastCheckTime,_tmpLastCheckCount,_tmpTotalChapterNum,_tmpDurChapterTitle,_tmpDurChapterIndex,_tmpDurVolumeIndex,_tmpChapterInVolumeIndex,_tmpDurChapterPos,_tmpDurChapterTime,_tmpWordCount,_tmpCanUpdate,_tmpOrder,_tmpOriginOrder,_tmpVariable,_tmpReadConfig,_tmpSyncTime)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the statement even when a column lookup or a conversion
        // throws.
        _stmt.close()
      }
    }
  }

  public override fun latestReadTime(): Long? {
    // `max` over an empty table still returns one row, and its value is NULL.
    val _sql: String = "select max(lastRead) from readRecentBooks"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every recent-reading entry in a single transaction; the `books` table is left alone.
   */
  public override fun clear(): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from readRecentBooks"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so one `step()` runs it to completion.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes only the entry whose `bookUrl` matches exactly; if none matches, nothing changes.
   */
  public override fun delete(bookUrl: String): Unit = performBlocking(__db, false, true) {
      _connection ->
    val _sql: String = "delete from readRecentBooks where bookUrl = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, bookUrl)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the recent entries of every book row with this name and author, treating a null author
   * and '' as equal, the same rule `recentBooks` uses to merge entries. Entries whose `bookUrl`
   * has no row in `books` are never matched.
   */
  public override fun deleteSameBook(name: String, author: String?): Unit = performBlocking(__db,
      false, true) { _connection ->
    val _sql: String = """
        |
        |        delete from readRecentBooks
        |        where bookUrl in (
        |            select bookUrl from books
        |            where name = ?
        |            and ifnull(author, '') = ifnull(?, '')
        |        )
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      // A null author is bound as SQL NULL, and `ifnull(?, '')` in the query then turns it into
      // ''.
      if (author == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, author)
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list; the class builds its own `Converters` instance in a field instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
