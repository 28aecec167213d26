/*
 * Maps SearchBook objects to and from the searchBooks table through Room's SQLite driver API,
 * implementing SearchBookDao. Every method runs through performBlocking on one shared
 * RoomDatabase. Writes pass read-only false and run inside a transaction; reads pass read-only
 * true and run outside one. insertRaw, updateRaw and deleteRaw hand their arrays to entity
 * adapters built once in init, while insert, update and delete wrap the interface's default
 * methods in a transaction. All five selects add the same per-column byte-length ceilings that
 * clearUnsafeRows negates, so a row over any ceiling is skipped by every lookup and is exactly
 * what clearUnsafeRows removes.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import io.legado.app.data.entities.SearchBook

import kotlin.reflect.KClass

@Suppress("unused", "CAST_NEVER_SUCCEEDS", "NULL_CAST", "Unchecked_Cast", "NAME_SHADOWING")
class SearchBookDao_Impl(__db: RoomDatabase) : SearchBookDao {
  /**
   * The single database that every query and write runs against; performBlocking obtains from it
   * the connection that each block receives, so this class never holds a connection itself.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by every insertRaw call.
   */
  private val insertAdapter: EntityInsertAdapter<SearchBook>

  /**
   * Created once in init and reused by every deleteRaw call.
   */
  private val deleteAdapter: EntityDeleteOrUpdateAdapter<SearchBook>

  /**
   * Created once in init and reused by every updateRaw call.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<SearchBook>
  /**
   * The adapters are built once per instance, not per call, so repeated raw inserts, updates and
   * deletes share the same adapter objects; every method reads these fields, so they are all
   * assigned here.
   */
  init {
    this.__db = __db
    this.insertAdapter = SearchBookInsertAdapter()
    this.deleteAdapter = SearchBookDeleteAdapter()
    this.updateAdapter = SearchBookUpdateAdapter()
  }

  /**
   * Inserts every given book within one write transaction and returns one row id per entity; an
   * empty call yields an empty list. Because performBlocking wraps the block in a transaction, an
   * exception on any entity rolls back the whole batch instead of leaving part of it written.
   */
  override fun insertRaw(vararg searchBook: SearchBook): List<Long> = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insertAndReturnIdsList(_connection, searchBook)
  }

  /**
   * Deletes the given books through the adapter within one write transaction; handleMultiple
   * processes the whole array on the same connection, so the deletes commit or roll back together.
   */
  override fun deleteRaw(vararg searchBook: SearchBook): Unit = performBlocking(__db, false, true) { _connection ->
    deleteAdapter.handleMultiple(_connection, searchBook)
    // The explicit Unit makes the block's value match the declared return type, discarding
    // whatever handleMultiple returns.
    Unit
  }

  /**
   * Updates the given books through the adapter within one write transaction, so all the updates
   * in one call commit or roll back together.
   */
  override fun updateRaw(vararg searchBook: SearchBook): Unit = performBlocking(__db, false, true) { _connection ->
    updateAdapter.handleMultiple(_connection, searchBook)
    Unit
  }

  /**
   * Runs the interface's default insert inside a write transaction. The block ignores the
   * connection it receives, so the enclosing transaction is the only thing this wrapper adds;
   * anything the default body writes commits or rolls back as one unit.
   */
  public override fun insert(vararg searchBook: SearchBook): List<Long> = performBlocking(__db, false, true) { _ ->
    val _result: List<Long> = super@SearchBookDao_Impl.insert(*searchBook)
    _result
  }

  /**
   * Runs the interface's default update inside a write transaction and ignores the supplied
   * connection; the transaction is all this wrapper adds.
   */
  public override fun update(vararg searchBook: SearchBook): Unit = performBlocking(__db, false, true) { _ ->
    super@SearchBookDao_Impl.update(*searchBook)
    Unit
  }

  /**
   * Runs the interface's default delete inside a write transaction and ignores the supplied
   * connection; the transaction is all this wrapper adds.
   */
  public override fun delete(vararg searchBook: SearchBook): Unit = performBlocking(__db, false, true) { _ ->
    super@SearchBookDao_Impl.delete(*searchBook)
    Unit
  }

  /**
   * Looks up a row by exact bookUrl and returns it as a SearchBook. It returns null when no row
   * matches, and also when the only matching row exceeds any byte-length ceiling. Only the first
   * row that step reaches is read.
   */
  override fun getSearchBook(bookUrl: String): SearchBook? {
    // Casting to blob makes length count bytes instead of characters. coalesce turns NULL into an
    // empty string so that a NULL column measures 0 and passes; without it, length(NULL) would be
    // NULL and the where clause would reject the row. Example: an intro of 131072 bytes passes,
    // while 131073 bytes hides the row.
    val _sql: String = "select * from searchBooks where bookUrl = ? and length(cast(coalesce(bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(origin, '') as blob)) <= 32768 and length(cast(coalesce(originName, '') as blob)) <= 8192 and length(cast(coalesce(name, '') as blob)) <= 16384 and length(cast(coalesce(author, '') as blob)) <= 16384 and length(cast(coalesce(kind, '') as blob)) <= 32768 and length(cast(coalesce(coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(intro, '') as blob)) <= 131072 and length(cast(coalesce(wordCount, '') as blob)) <= 1024 and length(cast(coalesce(latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(variable, '') as blob)) <= 65536 and length(cast(coalesce(chapterWordCountText, '') as blob)) <= 1024"
    // Read-only and outside a transaction, since this only selects.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, bookUrl)
        // Because select * leaves column order to the table definition, each index is looked up by
        // name; a missing column throws here, before any row is read.
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginName: Int = getColumnIndexOrThrow(_stmt, "originName")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfIntro: Int = getColumnIndexOrThrow(_stmt, "intro")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLatestChapterTitle: Int = getColumnIndexOrThrow(_stmt, "latestChapterTitle")
        val _columnIndexOfTocUrl: Int = getColumnIndexOrThrow(_stmt, "tocUrl")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _columnIndexOfOriginOrder: Int = getColumnIndexOrThrow(_stmt, "originOrder")
        val _columnIndexOfChapterWordCountText: Int = getColumnIndexOrThrow(_stmt, "chapterWordCountText")
        val _columnIndexOfChapterWordCount: Int = getColumnIndexOrThrow(_stmt, "chapterWordCount")
        val _columnIndexOfRespondTime: Int = getColumnIndexOrThrow(_stmt, "respondTime")
        // step returns false when nothing matched, which leads to the null branch. A true result
        // positions the statement on the first row only, so any further matches are never read.
        val _result: SearchBook?
        if (_stmt.step()) {
          val _tmp: String
          // bookUrl, origin, originName, name, author and tocUrl go straight into non-null String
          // locals without an isNull check, unlike the nullable text columns below.
          _tmp = _stmt.getText(_columnIndexOfBookUrl)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrigin)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfOriginName)
          val _tmp_3: Int
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits, so a stored 4294967297 would become 1. time is the one integer column
          // kept as Long.
          _tmp_3 = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfName)
          val _tmp_5: String
          _tmp_5 = _stmt.getText(_columnIndexOfAuthor)
          // Each nullable text column is tested with isNull first, so SQL NULL becomes Kotlin null
          // instead of being read through getText.
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfKind)
          }
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmp_8: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmp_10: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmp_11: String
          _tmp_11 = _stmt.getText(_columnIndexOfTocUrl)
          val _tmp_12: Long
          _tmp_12 = _stmt.getLong(_columnIndexOfTime)
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmp_15: String?
          if (_stmt.isNull(_columnIndexOfChapterWordCountText)) {
            _tmp_15 = null
          } else {
            _tmp_15 = _stmt.getText(_columnIndexOfChapterWordCountText)
          }
          val _tmp_16: Int
          _tmp_16 = _stmt.getLong(_columnIndexOfChapterWordCount).toInt()
          val _tmp_17: Int
          _tmp_17 = _stmt.getLong(_columnIndexOfRespondTime).toInt()
          // Values are passed positionally in the order bookUrl, origin, originName, type, name,
          // author, kind, coverUrl, intro, wordCount, latestChapterTitle, tocUrl, time, variable,
          // originOrder, chapterWordCountText, chapterWordCount, respondTime. This argument order,
          // not the local names, decides which field each column lands in, so swapping two String
          // arguments would still compile.
          _result = SearchBook(_tmp,_tmp_1,_tmp_2,_tmp_3,_tmp_4,_tmp_5,_tmp_6,_tmp_7,_tmp_8,_tmp_9,_tmp_10,_tmp_11,_tmp_12,_tmp_13,_tmp_14,_tmp_15,_tmp_16,_tmp_17)
        } else {
          _result = null
        }
        // Returning from inside try still runs the finally block, so the statement is closed
        // before performBlocking hands back the result.
        return@performBlocking _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // row reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one row with this exact name and author whose origin still appears as a bookSourceUrl
   * in book_sources, or null if none qualifies. Unlike the join queries below, this query does not
   * check enabled and orders by the originOrder stored in searchBooks itself.
   */
  override fun getFirstByNameAuthor(name: String, author: String): SearchBook? {
    // Ordering by originOrder before limit 1 keeps the first candidate: for matching rows with
    // originOrder 3, 1 and 2, the row with 1 is returned.
    val _sql: String = "select * from searchBooks where name = ? and author = ? and origin in (select bookSourceUrl from book_sources) and length(cast(coalesce(bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(origin, '') as blob)) <= 32768 and length(cast(coalesce(originName, '') as blob)) <= 8192 and length(cast(coalesce(name, '') as blob)) <= 16384 and length(cast(coalesce(author, '') as blob)) <= 16384 and length(cast(coalesce(kind, '') as blob)) <= 32768 and length(cast(coalesce(coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(intro, '') as blob)) <= 131072 and length(cast(coalesce(wordCount, '') as blob)) <= 1024 and length(cast(coalesce(latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(variable, '') as blob)) <= 65536 and length(cast(coalesce(chapterWordCountText, '') as blob)) <= 1024 order by originOrder limit 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters bind by 1-based position, in the order the ? markers appear in the SQL: name
        // first, then author.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, author)
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOriginName: Int = getColumnIndexOrThrow(_stmt, "originName")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfIntro: Int = getColumnIndexOrThrow(_stmt, "intro")
        val _columnIndexOfWordCount: Int = getColumnIndexOrThrow(_stmt, "wordCount")
        val _columnIndexOfLatestChapterTitle: Int = getColumnIndexOrThrow(_stmt, "latestChapterTitle")
        val _columnIndexOfTocUrl: Int = getColumnIndexOrThrow(_stmt, "tocUrl")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _columnIndexOfOriginOrder: Int = getColumnIndexOrThrow(_stmt, "originOrder")
        val _columnIndexOfChapterWordCountText: Int = getColumnIndexOrThrow(_stmt, "chapterWordCountText")
        val _columnIndexOfChapterWordCount: Int = getColumnIndexOrThrow(_stmt, "chapterWordCount")
        val _columnIndexOfRespondTime: Int = getColumnIndexOrThrow(_stmt, "respondTime")
        val _result: SearchBook?
        if (_stmt.step()) {
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfBookUrl)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfOrigin)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfOriginName)
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfName)
          val _tmp_5: String
          _tmp_5 = _stmt.getText(_columnIndexOfAuthor)
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfKind)
          }
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmp_8: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmp_10: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmp_11: String
          _tmp_11 = _stmt.getText(_columnIndexOfTocUrl)
          val _tmp_12: Long
          _tmp_12 = _stmt.getLong(_columnIndexOfTime)
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmp_14: Int
          _tmp_14 = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmp_15: String?
          if (_stmt.isNull(_columnIndexOfChapterWordCountText)) {
            _tmp_15 = null
          } else {
            _tmp_15 = _stmt.getText(_columnIndexOfChapterWordCountText)
          }
          val _tmp_16: Int
          _tmp_16 = _stmt.getLong(_columnIndexOfChapterWordCount).toInt()
          val _tmp_17: Int
          _tmp_17 = _stmt.getLong(_columnIndexOfRespondTime).toInt()
          _result = SearchBook(_tmp,_tmp_1,_tmp_2,_tmp_3,_tmp_4,_tmp_5,_tmp_6,_tmp_7,_tmp_8,_tmp_9,_tmp_10,_tmp_11,_tmp_12,_tmp_13,_tmp_14,_tmp_15,_tmp_16,_tmp_17)
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists stored results for a book from enabled sources whose group contains sourceGroup, ordered
   * by each source's customOrder. name must match exactly, while author and sourceGroup are
   * substring matches through like with % on both sides: an author of Li matches both Li Bai and
   * Lin. SQLite's like ignores ASCII case by default, and % or _ inside an argument act as
   * wildcards.
   */
  override fun changeSourceByGroup(
    name: String,
    author: String,
    sourceGroup: String,
  ): List<SearchBook> {
    // The inner join drops any search row whose origin has no book_sources entry. t2.customOrder
    // is selected under the alias originOrder, so the returned originOrder is the source's current
    // order, not the value stored in searchBooks.
    val _sql: String =
        "select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, \n" +
        "        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, \n" +
        "        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount\n" +
        "        from searchBooks as t1 inner join book_sources as t2\n" +
        "        on t1.origin = t2.bookSourceUrl \n" +
        "        where t1.name = ? and t1.author like '%'||?||'%' \n" +
        "        and t2.enabled = 1 and t2.bookSourceGroup like '%'||?||'%'\n" +
        "        and length(cast(coalesce(t1.bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.origin, '') as blob)) <= 32768 and length(cast(coalesce(t1.originName, '') as blob)) <= 8192 and length(cast(coalesce(t1.name, '') as blob)) <= 16384 and length(cast(coalesce(t1.author, '') as blob)) <= 16384 and length(cast(coalesce(t1.kind, '') as blob)) <= 32768 and length(cast(coalesce(t1.coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.intro, '') as blob)) <= 131072 and length(cast(coalesce(t1.wordCount, '') as blob)) <= 1024 and length(cast(coalesce(t1.latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(t1.tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.variable, '') as blob)) <= 65536 and length(cast(coalesce(t1.chapterWordCountText, '') as blob)) <= 1024\n" +
        "        order by t2.customOrder"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Three markers: name, author, then sourceGroup, matching their order in the where clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, author)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceGroup)
        // With an explicit select list, indices are fixed by its order starting at 0. Adding,
        // removing or reordering a selected column means renumbering these constants to match.
        val _columnIndexOfName: Int = 0
        val _columnIndexOfAuthor: Int = 1
        val _columnIndexOfOrigin: Int = 2
        val _columnIndexOfOriginName: Int = 3
        val _columnIndexOfCoverUrl: Int = 4
        val _columnIndexOfBookUrl: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfTime: Int = 7
        val _columnIndexOfIntro: Int = 8
        val _columnIndexOfKind: Int = 9
        val _columnIndexOfLatestChapterTitle: Int = 10
        val _columnIndexOfTocUrl: Int = 11
        val _columnIndexOfVariable: Int = 12
        val _columnIndexOfWordCount: Int = 13
        // Index 14 is the aliased t2.customOrder, not the originOrder column of searchBooks.
        val _columnIndexOfOriginOrder: Int = 14
        val _columnIndexOfChapterWordCountText: Int = 15
        val _columnIndexOfRespondTime: Int = 16
        val _columnIndexOfChapterWordCount: Int = 17
        // Stays empty when nothing matches, so callers get an empty list, never null.
        val _result: MutableList<SearchBook> = mutableListOf()
        // Each step advances one row, and the loop ends when step returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: SearchBook
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginName: String
          _tmpOriginName = _stmt.getText(_columnIndexOfOriginName)
          val _tmpCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          val _tmpIntro: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmpIntro = null
          } else {
            _tmpIntro = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpLatestChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmpLatestChapterTitle = null
          } else {
            _tmpLatestChapterTitle = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmpTocUrl: String
          _tmpTocUrl = _stmt.getText(_columnIndexOfTocUrl)
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpWordCount: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmpWordCount = null
          } else {
            _tmpWordCount = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmpOriginOrder: Int
          _tmpOriginOrder = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmpChapterWordCountText: String?
          if (_stmt.isNull(_columnIndexOfChapterWordCountText)) {
            _tmpChapterWordCountText = null
          } else {
            _tmpChapterWordCountText = _stmt.getText(_columnIndexOfChapterWordCountText)
          }
          val _tmpChapterWordCount: Int
          _tmpChapterWordCount = _stmt.getLong(_columnIndexOfChapterWordCount).toInt()
          val _tmpRespondTime: Int
          _tmpRespondTime = _stmt.getLong(_columnIndexOfRespondTime).toInt()
          // The query's column order and this argument order differ: name comes first in the
          // select, while bookUrl comes first here. That is why each column is read into a named
          // local before the object is built.
          _item = SearchBook(_tmpBookUrl,_tmpOrigin,_tmpOriginName,_tmpType,_tmpName,_tmpAuthor,_tmpKind,_tmpCoverUrl,_tmpIntro,_tmpWordCount,_tmpLatestChapterTitle,_tmpTocUrl,_tmpTime,_tmpVariable,_tmpOriginOrder,_tmpChapterWordCountText,_tmpChapterWordCount,_tmpRespondTime)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same join, filters and ordering as changeSourceByGroup, plus one condition: key must
   * appear in either originName or latestChapterTitle. For key 123, a row whose latestChapterTitle
   * contains Chapter 123 passes even if its originName does not.
   */
  override fun changeSourceSearch(
    name: String,
    author: String,
    key: String,
    sourceGroup: String,
  ): List<SearchBook> {
    // The where clause holds five markers: name, author, sourceGroup, then key twice for the two
    // like tests inside the parenthesised or.
    val _sql: String =
        "select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, \n" +
        "        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, \n" +
        "        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount\n" +
        "        from searchBooks as t1 inner join book_sources as t2\n" +
        "        on t1.origin = t2.bookSourceUrl \n" +
        "        where t1.name = ? and t1.author like '%'||?||'%'\n" +
        "        and t2.bookSourceGroup like '%'||?||'%'\n" +
        "        and (originName like '%'||?||'%' or t1.latestChapterTitle like '%'||?||'%')\n" +
        "        and t2.enabled = 1\n" +
        "        and length(cast(coalesce(t1.bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.origin, '') as blob)) <= 32768 and length(cast(coalesce(t1.originName, '') as blob)) <= 8192 and length(cast(coalesce(t1.name, '') as blob)) <= 16384 and length(cast(coalesce(t1.author, '') as blob)) <= 16384 and length(cast(coalesce(t1.kind, '') as blob)) <= 32768 and length(cast(coalesce(t1.coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.intro, '') as blob)) <= 131072 and length(cast(coalesce(t1.wordCount, '') as blob)) <= 1024 and length(cast(coalesce(t1.latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(t1.tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.variable, '') as blob)) <= 65536 and length(cast(coalesce(t1.chapterWordCountText, '') as blob)) <= 1024\n" +
        "        order by t2.customOrder"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, author)
        _argIndex = 3
        _stmt.bindText(_argIndex, sourceGroup)
        _argIndex = 4
        // The statement uses positional markers only, so the same key value has to be bound once
        // for each of positions 4 and 5.
        _stmt.bindText(_argIndex, key)
        _argIndex = 5
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfName: Int = 0
        val _columnIndexOfAuthor: Int = 1
        val _columnIndexOfOrigin: Int = 2
        val _columnIndexOfOriginName: Int = 3
        val _columnIndexOfCoverUrl: Int = 4
        val _columnIndexOfBookUrl: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfTime: Int = 7
        val _columnIndexOfIntro: Int = 8
        val _columnIndexOfKind: Int = 9
        val _columnIndexOfLatestChapterTitle: Int = 10
        val _columnIndexOfTocUrl: Int = 11
        val _columnIndexOfVariable: Int = 12
        val _columnIndexOfWordCount: Int = 13
        val _columnIndexOfOriginOrder: Int = 14
        val _columnIndexOfChapterWordCountText: Int = 15
        val _columnIndexOfRespondTime: Int = 16
        val _columnIndexOfChapterWordCount: Int = 17
        val _result: MutableList<SearchBook> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchBook
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginName: String
          _tmpOriginName = _stmt.getText(_columnIndexOfOriginName)
          val _tmpCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          val _tmpIntro: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmpIntro = null
          } else {
            _tmpIntro = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpLatestChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmpLatestChapterTitle = null
          } else {
            _tmpLatestChapterTitle = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmpTocUrl: String
          _tmpTocUrl = _stmt.getText(_columnIndexOfTocUrl)
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpWordCount: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmpWordCount = null
          } else {
            _tmpWordCount = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmpOriginOrder: Int
          _tmpOriginOrder = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmpChapterWordCountText: String?
          if (_stmt.isNull(_columnIndexOfChapterWordCountText)) {
            _tmpChapterWordCountText = null
          } else {
            _tmpChapterWordCountText = _stmt.getText(_columnIndexOfChapterWordCountText)
          }
          val _tmpChapterWordCount: Int
          _tmpChapterWordCount = _stmt.getLong(_columnIndexOfChapterWordCount).toInt()
          val _tmpRespondTime: Int
          _tmpRespondTime = _stmt.getLong(_columnIndexOfRespondTime).toInt()
          _item = SearchBook(_tmpBookUrl,_tmpOrigin,_tmpOriginName,_tmpType,_tmpName,_tmpAuthor,_tmpKind,_tmpCoverUrl,_tmpIntro,_tmpWordCount,_tmpLatestChapterTitle,_tmpTocUrl,_tmpTime,_tmpVariable,_tmpOriginOrder,_tmpChapterWordCountText,_tmpChapterWordCount,_tmpRespondTime)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns results for this exact name and author from enabled sources that have a cover, ordered
   * by customOrder. Unlike the two change-source queries, author is compared with = rather than
   * like, so Li does not match Li Bai.
   */
  override fun getEnableHasCover(name: String, author: String): List<SearchBook> {
    // The leading and trailing newlines and spaces are only whitespace to SQLite. coverUrl must be
    // non-NULL and different from the empty string for a row to qualify.
    val _sql: String =
        "\n" +
        "        select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, \n" +
        "        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, \n" +
        "        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount\n" +
        "        from searchBooks as t1 inner join book_sources as t2\n" +
        "        on t1.origin = t2.bookSourceUrl \n" +
        "        where t1.name = ? and t1.author = ? and t1.coverUrl is not null and t1.coverUrl <> '' and t2.enabled = 1\n" +
        "        and length(cast(coalesce(t1.bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.origin, '') as blob)) <= 32768 and length(cast(coalesce(t1.originName, '') as blob)) <= 8192 and length(cast(coalesce(t1.name, '') as blob)) <= 16384 and length(cast(coalesce(t1.author, '') as blob)) <= 16384 and length(cast(coalesce(t1.kind, '') as blob)) <= 32768 and length(cast(coalesce(t1.coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.intro, '') as blob)) <= 131072 and length(cast(coalesce(t1.wordCount, '') as blob)) <= 1024 and length(cast(coalesce(t1.latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(t1.tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(t1.variable, '') as blob)) <= 65536 and length(cast(coalesce(t1.chapterWordCountText, '') as blob)) <= 1024\n" +
        "        order by t2.customOrder\n" +
        "        "
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Two markers, name then author, both matched exactly.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, author)
        val _columnIndexOfName: Int = 0
        val _columnIndexOfAuthor: Int = 1
        val _columnIndexOfOrigin: Int = 2
        val _columnIndexOfOriginName: Int = 3
        val _columnIndexOfCoverUrl: Int = 4
        val _columnIndexOfBookUrl: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfTime: Int = 7
        val _columnIndexOfIntro: Int = 8
        val _columnIndexOfKind: Int = 9
        val _columnIndexOfLatestChapterTitle: Int = 10
        val _columnIndexOfTocUrl: Int = 11
        val _columnIndexOfVariable: Int = 12
        val _columnIndexOfWordCount: Int = 13
        val _columnIndexOfOriginOrder: Int = 14
        val _columnIndexOfChapterWordCountText: Int = 15
        val _columnIndexOfRespondTime: Int = 16
        val _columnIndexOfChapterWordCount: Int = 17
        val _result: MutableList<SearchBook> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchBook
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAuthor: String
          _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpOriginName: String
          _tmpOriginName = _stmt.getText(_columnIndexOfOriginName)
          val _tmpCoverUrl: String?
          if (_stmt.isNull(_columnIndexOfCoverUrl)) {
            _tmpCoverUrl = null
          } else {
            _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          }
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpTime: Long
          _tmpTime = _stmt.getLong(_columnIndexOfTime)
          val _tmpIntro: String?
          if (_stmt.isNull(_columnIndexOfIntro)) {
            _tmpIntro = null
          } else {
            _tmpIntro = _stmt.getText(_columnIndexOfIntro)
          }
          val _tmpKind: String?
          if (_stmt.isNull(_columnIndexOfKind)) {
            _tmpKind = null
          } else {
            _tmpKind = _stmt.getText(_columnIndexOfKind)
          }
          val _tmpLatestChapterTitle: String?
          if (_stmt.isNull(_columnIndexOfLatestChapterTitle)) {
            _tmpLatestChapterTitle = null
          } else {
            _tmpLatestChapterTitle = _stmt.getText(_columnIndexOfLatestChapterTitle)
          }
          val _tmpTocUrl: String
          _tmpTocUrl = _stmt.getText(_columnIndexOfTocUrl)
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpWordCount: String?
          if (_stmt.isNull(_columnIndexOfWordCount)) {
            _tmpWordCount = null
          } else {
            _tmpWordCount = _stmt.getText(_columnIndexOfWordCount)
          }
          val _tmpOriginOrder: Int
          _tmpOriginOrder = _stmt.getLong(_columnIndexOfOriginOrder).toInt()
          val _tmpChapterWordCountText: String?
          if (_stmt.isNull(_columnIndexOfChapterWordCountText)) {
            _tmpChapterWordCountText = null
          } else {
            _tmpChapterWordCountText = _stmt.getText(_columnIndexOfChapterWordCountText)
          }
          val _tmpChapterWordCount: Int
          _tmpChapterWordCount = _stmt.getLong(_columnIndexOfChapterWordCount).toInt()
          val _tmpRespondTime: Int
          _tmpRespondTime = _stmt.getLong(_columnIndexOfRespondTime).toInt()
          _item = SearchBook(_tmpBookUrl,_tmpOrigin,_tmpOriginName,_tmpType,_tmpName,_tmpAuthor,_tmpKind,_tmpCoverUrl,_tmpIntro,_tmpWordCount,_tmpLatestChapterTitle,_tmpTocUrl,_tmpTime,_tmpVariable,_tmpOriginOrder,_tmpChapterWordCountText,_tmpChapterWordCount,_tmpRespondTime)
          _result.add(_item)
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every stored result with this exact name and author in a write transaction; when
   * nothing matches, no row changes and no error occurs. Unlike the reads, this statement has no
   * byte-length filter, so oversized rows with that name and author are removed too.
   */
  override fun clear(name: String, author: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from searchBooks where name = ? and author = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindText(_argIndex, author)
      // A single step executes the delete, and the affected row count is not read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes rows whose time is strictly less than the argument, in a write transaction: with time
   * 1000, a row at 999 is removed and a row at 1000 stays.
   */
  override fun clearExpired(time: Long): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from searchBooks where time < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // time is bound as a 64-bit integer, matching the Long read back by the queries above.
      _stmt.bindLong(_argIndex, time)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes exactly the rows that every lookup above skips and returns how many were removed. The
   * condition negates their shared length check, and because coalesce keeps every term non-NULL,
   * the not(...) is always true or false. So no row both escapes the reads and survives this
   * delete.
   */
  override fun clearUnsafeRows(): Int = performBlocking(__db, false, true) { _connection ->
    val _sql: String =
        "delete from searchBooks where not (length(cast(coalesce(bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(origin, '') as blob)) <= 32768 and length(cast(coalesce(originName, '') as blob)) <= 8192 and length(cast(coalesce(name, '') as blob)) <= 16384 and length(cast(coalesce(author, '') as blob)) <= 16384 and length(cast(coalesce(kind, '') as blob)) <= 32768 and length(cast(coalesce(coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(intro, '') as blob)) <= 131072 and length(cast(coalesce(wordCount, '') as blob)) <= 1024 and length(cast(coalesce(latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(variable, '') as blob)) <= 65536 and length(cast(coalesce(chapterWordCountText, '') as blob)) <= 1024)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Executes the delete; it changes nothing when every row is within its ceilings.
      _stmt.step()
      // Reports the rows changed on this connection by the statement just run, so it must follow
      // step directly. Its value becomes the method's result.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Room's converter registry reads this list.
   */
  companion object {
    /**
     * The list is empty: every column is read directly as text or an integer, so no type converter
     * classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
