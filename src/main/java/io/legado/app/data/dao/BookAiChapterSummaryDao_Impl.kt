/*
 * Implements BookAiChapterSummaryDao over the book_ai_chapter_summaries table, using connections
 * from one RoomDatabase. upsert sends all twelve fields through an insert adapter built once in
 * init. get reads at most one row by cacheKey and returns a BookAiChapterSummary or null, and
 * deleteByBook removes every row with a given bookUrl. Each call runs in performBlocking, with
 * writes in a transaction and reads read-only. The two query methods close their prepared
 * statement in finally.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookAiChapterSummary
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class BookAiChapterSummaryDao_Impl(
  __db: RoomDatabase,
) : BookAiChapterSummaryDao {
  /**
   * Database that every method here borrows a connection from; it is assigned once in init.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfBookAiChapterSummary: EntityInsertAdapter<BookAiChapterSummary>
  init {
    this.__db = __db
    this.__insertAdapterOfBookAiChapterSummary = object : EntityInsertAdapter<BookAiChapterSummary>() {
      // With OR REPLACE, a row that conflicts on a unique key is deleted and the new one inserted.
      // The stored createdAt therefore becomes whatever the passed entity holds rather than the
      // old row's value.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `book_ai_chapter_summaries` (`cacheKey`,`bookUrl`,`bookName`,`chapterIndex`,`chapterKey`,`chapterTitle`,`contentHash`,`modelId`,`modelName`,`summary`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // The positions must match the column list above: cacheKey is 1 and updatedAt is 12, with
      // chapterIndex widened to long at 4.
      protected override fun bind(statement: SQLiteStatement, entity: BookAiChapterSummary) {
        statement.bindText(1, entity.cacheKey)
        statement.bindText(2, entity.bookUrl)
        statement.bindText(3, entity.bookName)
        statement.bindLong(4, entity.chapterIndex.toLong())
        statement.bindText(5, entity.chapterKey)
        statement.bindText(6, entity.chapterTitle)
        statement.bindText(7, entity.contentHash)
        statement.bindText(8, entity.modelId)
        statement.bindText(9, entity.modelName)
        statement.bindText(10, entity.summary)
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
      }
    }
  }

  public override fun upsert(summary: BookAiChapterSummary) {
    // Runs in a write transaction and uses insert rather than insertAndReturnId, because upsert
    // returns nothing.
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfBookAiChapterSummary.insert(_connection, summary)
    }
  }

  public override fun get(cacheKey: String): BookAiChapterSummary? {
    // LIMIT 1 stops after the first match, so at most one row is ever mapped.
    val _sql: String = "SELECT * FROM book_ai_chapter_summaries WHERE cacheKey = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cacheKey)
        // Columns are found by name, so the column order of SELECT * does not matter. A missing
        // column throws before the row is read.
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cacheKey")
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfBookName: Int = getColumnIndexOrThrow(_stmt, "bookName")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapterIndex")
        val _columnIndexOfChapterKey: Int = getColumnIndexOrThrow(_stmt, "chapterKey")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfContentHash: Int = getColumnIndexOrThrow(_stmt, "contentHash")
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelName: Int = getColumnIndexOrThrow(_stmt, "modelName")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: BookAiChapterSummary?
        if (_stmt.step()) {
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpBookName: String
          _tmpBookName = _stmt.getText(_columnIndexOfBookName)
          val _tmpChapterIndex: Int
          // toInt keeps only the low 32 bits of the stored long.
          _tmpChapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt()
          val _tmpChapterKey: String
          _tmpChapterKey = _stmt.getText(_columnIndexOfChapterKey)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpContentHash: String
          _tmpContentHash = _stmt.getText(_columnIndexOfContentHash)
          val _tmpModelId: String
          _tmpModelId = _stmt.getText(_columnIndexOfModelId)
          val _tmpModelName: String
          _tmpModelName = _stmt.getText(_columnIndexOfModelName)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              BookAiChapterSummary(_tmpCacheKey,_tmpBookUrl,_tmpBookName,_tmpChapterIndex,_tmpChapterKey,_tmpChapterTitle,_tmpContentHash,_tmpModelId,_tmpModelName,_tmpSummary,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          // No row for this cacheKey gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even if binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override fun deleteByBook(bookUrl: String) {
    val _sql: String = "DELETE FROM book_ai_chapter_summaries WHERE bookUrl = ?"
    // Deletes every summary whose bookUrl matches, in one transaction. A bookUrl with no rows
    // changes nothing.
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, bookUrl)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because all twelve columns map directly to text or long, so no converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
