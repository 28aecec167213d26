/*
 * Reads and writes rows of the ai_read_aloud_usage_records table for the AiReadAloudUsageRecordDao
 * interface, using connections borrowed from one RoomDatabase. Inserts go through a single insert
 * adapter built in init. The other methods each prepare their own SQL, bind parameters by 1-based
 * position, and close the statement in a finally block. Reads map every column of each row into an
 * AiReadAloudUsageRecord, passing the fields in constructor order. Every call goes through
 * performBlocking, so it holds the calling thread until the database work finishes; writes run in
 * a transaction and reads run read-only.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.AiReadAloudUsageRecord
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AiReadAloudUsageRecordDao_Impl(
  __db: RoomDatabase,
) : AiReadAloudUsageRecordDao {
  /**
   * Database that supplies the connection for every call in this class; it is assigned once in
   * init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Reused by insert for every record, so the INSERT text and binding logic are defined in one
   * place.
   */
  private val __insertAdapterOfAiReadAloudUsageRecord: EntityInsertAdapter<AiReadAloudUsageRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfAiReadAloudUsageRecord = object : EntityInsertAdapter<AiReadAloudUsageRecord>() {
      // Because of nullif(?, 0), an id of 0 is sent as NULL, which lets the database pick the id.
      // A non-zero id that already exists violates the constraint, and OR ABORT then makes the
      // insert throw.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `ai_read_aloud_usage_records` (`id`,`type`,`status`,`bookUrl`,`bookName`,`chapterTitle`,`chapterIndex`,`cacheKey`,`batchName`,`providerName`,`modelId`,`elapsedMillis`,`requestCount`,`inputTokens`,`cachedInputTokens`,`outputTokens`,`totalTokens`,`summary`,`error`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The positions must line up with the column list in createQuery: position 1 is id and
      // position 20 is createdAt. Shifting one binding would write each later value into the wrong
      // column.
      protected override fun bind(statement: SQLiteStatement, entity: AiReadAloudUsageRecord) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.status)
        statement.bindText(4, entity.bookUrl)
        statement.bindText(5, entity.bookName)
        statement.bindText(6, entity.chapterTitle)
        statement.bindLong(7, entity.chapterIndex.toLong())
        statement.bindText(8, entity.cacheKey)
        statement.bindText(9, entity.batchName)
        statement.bindText(10, entity.providerName)
        statement.bindText(11, entity.modelId)
        statement.bindLong(12, entity.elapsedMillis)
        statement.bindLong(13, entity.requestCount.toLong())
        statement.bindLong(14, entity.inputTokens.toLong())
        statement.bindLong(15, entity.cachedInputTokens.toLong())
        statement.bindLong(16, entity.outputTokens.toLong())
        statement.bindLong(17, entity.totalTokens.toLong())
        statement.bindText(18, entity.summary)
        statement.bindText(19, entity.error)
        statement.bindLong(20, entity.createdAt)
      }
    }
  }

  public override fun insert(record: AiReadAloudUsageRecord): Long {
    // The arguments false, true mean a writable connection inside a transaction. insertAndReturnId
    // gives back the new row id, so a record passed with id 0 comes back with the id the database
    // assigned.
    return performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfAiReadAloudUsageRecord.insertAndReturnId(_connection, record)
    }
  }

  public override fun list(
    type: String,
    bookUrl: String,
    limit: Int,
  ): List<AiReadAloudUsageRecord> {
    // An empty type or bookUrl turns that filter off. For example, type "" with bookUrl "b"
    // returns records of any type for book "b". Rows come newest createdAt first, and id DESC
    // breaks ties between rows with the same createdAt.
    val _sql: String = """
        |
        |        SELECT * FROM ai_read_aloud_usage_records
        |        WHERE (? = '' OR type = ?)
        |          AND (? = '' OR bookUrl = ?)
        |        ORDER BY createdAt DESC, id DESC
        |        LIMIT ?
        |        
        """.trimMargin()
    // The arguments true, false mean a read-only connection with no transaction, which is enough
    // for one SELECT.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each filter value is bound twice because each ? is a separate parameter. Slot 1 feeds
        // the empty-string test and slot 2 the equality test; slots 3 and 4 do the same for
        // bookUrl.
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindText(_argIndex, type)
        _argIndex = 3
        _stmt.bindText(_argIndex, bookUrl)
        _argIndex = 4
        _stmt.bindText(_argIndex, bookUrl)
        _argIndex = 5
        // SQLite treats a negative LIMIT as no limit, so passing -1 returns every matching row.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before the loop, so the column order of
        // SELECT * does not matter. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfBookName: Int = getColumnIndexOrThrow(_stmt, "bookName")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapterIndex")
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cacheKey")
        val _columnIndexOfBatchName: Int = getColumnIndexOrThrow(_stmt, "batchName")
        val _columnIndexOfProviderName: Int = getColumnIndexOrThrow(_stmt, "providerName")
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfElapsedMillis: Int = getColumnIndexOrThrow(_stmt, "elapsedMillis")
        val _columnIndexOfRequestCount: Int = getColumnIndexOrThrow(_stmt, "requestCount")
        val _columnIndexOfInputTokens: Int = getColumnIndexOrThrow(_stmt, "inputTokens")
        val _columnIndexOfCachedInputTokens: Int = getColumnIndexOrThrow(_stmt, "cachedInputTokens")
        val _columnIndexOfOutputTokens: Int = getColumnIndexOrThrow(_stmt, "outputTokens")
        val _columnIndexOfTotalTokens: Int = getColumnIndexOrThrow(_stmt, "totalTokens")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AiReadAloudUsageRecord> = mutableListOf()
        // step moves to the next row and returns false after the last one. If nothing matches, the
        // loop body never runs.
        while (_stmt.step()) {
          val _item: AiReadAloudUsageRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpBookName: String
          _tmpBookName = _stmt.getText(_columnIndexOfBookName)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpChapterIndex: Int
          // toInt keeps only the low 32 bits of the stored long. The same narrowing applies to
          // every Int field read below.
          _tmpChapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt()
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpBatchName: String
          _tmpBatchName = _stmt.getText(_columnIndexOfBatchName)
          val _tmpProviderName: String
          _tmpProviderName = _stmt.getText(_columnIndexOfProviderName)
          val _tmpModelId: String
          _tmpModelId = _stmt.getText(_columnIndexOfModelId)
          val _tmpElapsedMillis: Long
          _tmpElapsedMillis = _stmt.getLong(_columnIndexOfElapsedMillis)
          val _tmpRequestCount: Int
          _tmpRequestCount = _stmt.getLong(_columnIndexOfRequestCount).toInt()
          val _tmpInputTokens: Int
          _tmpInputTokens = _stmt.getLong(_columnIndexOfInputTokens).toInt()
          val _tmpCachedInputTokens: Int
          _tmpCachedInputTokens = _stmt.getLong(_columnIndexOfCachedInputTokens).toInt()
          val _tmpOutputTokens: Int
          _tmpOutputTokens = _stmt.getLong(_columnIndexOfOutputTokens).toInt()
          val _tmpTotalTokens: Int
          _tmpTotalTokens = _stmt.getLong(_columnIndexOfTotalTokens).toInt()
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              AiReadAloudUsageRecord(_tmpId,_tmpType,_tmpStatus,_tmpBookUrl,_tmpBookName,_tmpChapterTitle,_tmpChapterIndex,_tmpCacheKey,_tmpBatchName,_tmpProviderName,_tmpModelId,_tmpElapsedMillis,_tmpRequestCount,_tmpInputTokens,_tmpCachedInputTokens,_tmpOutputTokens,_tmpTotalTokens,_tmpSummary,_tmpError,_tmpCreatedAt)
          _result.add(_item)
        }
        // The list follows the query order and is empty when no row matches.
        _result
      } finally {
        // Closing in finally releases the statement even when a bind, a column lookup or a row
        // read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the records whose id appears in ids, in whatever order the database yields them rather
   * than the order of ids. An id with no row is skipped, and a repeated id still produces its row
   * only once.
   */
  public override fun records(ids: List<Long>): List<AiReadAloudUsageRecord> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM ai_read_aloud_usage_records WHERE id IN (")
    val _inputSize: Int = ids.size
    // One placeholder is added per id, so three ids give "IN (?,?,?)". An empty list gives "IN
    // ()", which SQLite accepts and which matches no rows. The SQL is built before performBlocking
    // because its shape depends on the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order starting at position 1, which matches the placeholders just
        // appended.
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBookUrl: Int = getColumnIndexOrThrow(_stmt, "bookUrl")
        val _columnIndexOfBookName: Int = getColumnIndexOrThrow(_stmt, "bookName")
        val _columnIndexOfChapterTitle: Int = getColumnIndexOrThrow(_stmt, "chapterTitle")
        val _columnIndexOfChapterIndex: Int = getColumnIndexOrThrow(_stmt, "chapterIndex")
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cacheKey")
        val _columnIndexOfBatchName: Int = getColumnIndexOrThrow(_stmt, "batchName")
        val _columnIndexOfProviderName: Int = getColumnIndexOrThrow(_stmt, "providerName")
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfElapsedMillis: Int = getColumnIndexOrThrow(_stmt, "elapsedMillis")
        val _columnIndexOfRequestCount: Int = getColumnIndexOrThrow(_stmt, "requestCount")
        val _columnIndexOfInputTokens: Int = getColumnIndexOrThrow(_stmt, "inputTokens")
        val _columnIndexOfCachedInputTokens: Int = getColumnIndexOrThrow(_stmt, "cachedInputTokens")
        val _columnIndexOfOutputTokens: Int = getColumnIndexOrThrow(_stmt, "outputTokens")
        val _columnIndexOfTotalTokens: Int = getColumnIndexOrThrow(_stmt, "totalTokens")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AiReadAloudUsageRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: AiReadAloudUsageRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBookUrl: String
          _tmpBookUrl = _stmt.getText(_columnIndexOfBookUrl)
          val _tmpBookName: String
          _tmpBookName = _stmt.getText(_columnIndexOfBookName)
          val _tmpChapterTitle: String
          _tmpChapterTitle = _stmt.getText(_columnIndexOfChapterTitle)
          val _tmpChapterIndex: Int
          _tmpChapterIndex = _stmt.getLong(_columnIndexOfChapterIndex).toInt()
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpBatchName: String
          _tmpBatchName = _stmt.getText(_columnIndexOfBatchName)
          val _tmpProviderName: String
          _tmpProviderName = _stmt.getText(_columnIndexOfProviderName)
          val _tmpModelId: String
          _tmpModelId = _stmt.getText(_columnIndexOfModelId)
          val _tmpElapsedMillis: Long
          _tmpElapsedMillis = _stmt.getLong(_columnIndexOfElapsedMillis)
          val _tmpRequestCount: Int
          _tmpRequestCount = _stmt.getLong(_columnIndexOfRequestCount).toInt()
          val _tmpInputTokens: Int
          _tmpInputTokens = _stmt.getLong(_columnIndexOfInputTokens).toInt()
          val _tmpCachedInputTokens: Int
          _tmpCachedInputTokens = _stmt.getLong(_columnIndexOfCachedInputTokens).toInt()
          val _tmpOutputTokens: Int
          _tmpOutputTokens = _stmt.getLong(_columnIndexOfOutputTokens).toInt()
          val _tmpTotalTokens: Int
          _tmpTotalTokens = _stmt.getLong(_columnIndexOfTotalTokens).toInt()
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item_1 =
              AiReadAloudUsageRecord(_tmpId,_tmpType,_tmpStatus,_tmpBookUrl,_tmpBookName,_tmpChapterTitle,_tmpChapterIndex,_tmpCacheKey,_tmpBatchName,_tmpProviderName,_tmpModelId,_tmpElapsedMillis,_tmpRequestCount,_tmpInputTokens,_tmpCachedInputTokens,_tmpOutputTokens,_tmpTotalTokens,_tmpSummary,_tmpError,_tmpCreatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes at most one row inside a write transaction. An id with no row changes nothing and
   * returns normally.
   */
  public override fun delete(id: Long) {
    val _sql: String = "DELETE FROM ai_read_aloud_usage_records WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step runs the DELETE; it produces no rows, so its result is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one placeholder per id, exactly as records does, and removes every listed row in a
   * single statement inside one transaction.
   */
  public override fun deleteByIds(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM ai_read_aloud_usage_records WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in the table in one statement. The ids of deleted rows stay readable by
   * nobody afterward, since list and records simply find nothing.
   */
  public override fun clear() {
    val _sql: String = "DELETE FROM ai_read_aloud_usage_records"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is bound and read directly as text or long, so no type converters
     * are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
