/*
 * Maps `RssStar` objects to and from the `rssStars` SQLite table through Room, with one-shot
 * blocking reads, observable `Flow` queries and blocking writes. Two adapters, built once in
 * `init`, turn an entity into bound parameters for insert and update; every read decodes each
 * result row field by field back into a `RssStar`. Reads run on a read-only connection outside a
 * transaction, while writes run on a writable connection inside a transaction. The `Flow` queries
 * are tied to the `rssStars` table, so any write through this class makes their collectors get a
 * freshly queried list.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import io.legado.app.data.entities.RssStar

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class RssStarDao_Impl(
  __db: RoomDatabase,
) : RssStarDao {
  /**
   * Database handle shared by every query and write below; it supplies the connections that the
   * `performBlocking` and `createFlow` blocks receive.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by `insert`; its SQL and parameter order must match `rssStars` column
   * for column.
   */
  private val __insertAdapterOfRssStar: EntityInsertAdapter<RssStar>

  /**
   * Built once and reused by `update`; the WHERE clause picks the row by the entity's own origin
   * and link.
   */
  private val __updateAdapterOfRssStar: EntityDeleteOrUpdateAdapter<RssStar>
  init {
    this.__db = __db
    // The bind order below must follow the column list in the SQL exactly, because parameters are
    // bound by position from 1 to 13.
    this.__insertAdapterOfRssStar = object : EntityInsertAdapter<RssStar>() {
      // With OR REPLACE, a new row that conflicts with an existing one on a unique or primary key
      // constraint deletes the old row and inserts the new one, so inserting a star again
      // overwrites it instead of failing.
      override fun createQuery(): String = "INSERT OR REPLACE INTO `rssStars` (`origin`,`sort`,`title`,`starTime`,`link`,`pubDate`,`description`,`content`,`image`,`group`,`variable`,`type`,`durPos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Non-null properties are bound directly. Nullable ones are checked first so that a Kotlin
      // null becomes SQL NULL rather than text.
      override fun bind(statement: SQLiteStatement, entity: RssStar) {
        statement.bindText(1, entity.origin)
        statement.bindText(2, entity.sort)
        statement.bindText(3, entity.title)
        statement.bindLong(4, entity.starTime)
        statement.bindText(5, entity.link)
        // The value is copied into a local first so that the null check and the bind both use the
        // same read of the property.
        val _tmpPubDate: String? = entity.pubDate
        if (_tmpPubDate == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPubDate)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpDescription)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpContent)
        }
        val _tmpImage: String? = entity.image
        if (_tmpImage == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpImage)
        }
        // `group` is bound without a null check, so this column always gets text on insert.
        statement.bindText(10, entity.group)
        val _tmpVariable: String? = entity.variable
        if (_tmpVariable == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpVariable)
        }
        // `type` and `durPos` are Kotlin Ints but are bound as 64-bit integers, because SQLite
        // stores integers that way; the read paths narrow them back with `toInt()`.
        statement.bindLong(12, entity.type.toLong())
        statement.bindLong(13, entity.durPos.toLong())
      }
    }
    // Same 13 value bindings as the insert adapter, followed by two more for the WHERE key.
    this.__updateAdapterOfRssStar = object : EntityDeleteOrUpdateAdapter<RssStar>() {
      // OR ABORT makes a constraint violation fail only this statement and roll it back. An entity
      // with no matching origin and link updates zero rows and raises no error.
      override fun createQuery(): String = "UPDATE OR ABORT `rssStars` SET `origin` = ?,`sort` = ?,`title` = ?,`starTime` = ?,`link` = ?,`pubDate` = ?,`description` = ?,`content` = ?,`image` = ?,`group` = ?,`variable` = ?,`type` = ?,`durPos` = ? WHERE `origin` = ? AND `link` = ?"

      // Parameters 1 to 13 fill SET and 14 to 15 fill WHERE. Because SET writes back the same
      // origin and link that WHERE matched, this update never changes a row's origin or link;
      // `updateOrigin` is the path for renaming an origin.
      override fun bind(statement: SQLiteStatement, entity: RssStar) {
        statement.bindText(1, entity.origin)
        statement.bindText(2, entity.sort)
        statement.bindText(3, entity.title)
        statement.bindLong(4, entity.starTime)
        statement.bindText(5, entity.link)
        val _tmpPubDate: String? = entity.pubDate
        if (_tmpPubDate == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPubDate)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpDescription)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpContent)
        }
        val _tmpImage: String? = entity.image
        if (_tmpImage == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpImage)
        }
        statement.bindText(10, entity.group)
        val _tmpVariable: String? = entity.variable
        if (_tmpVariable == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpVariable)
        }
        statement.bindLong(12, entity.type.toLong())
        statement.bindLong(13, entity.durPos.toLong())
        // Example: for origin "a" and link "b", positions 14 and 15 become "a" and "b", so only
        // the row where origin = 'a' AND link = 'b' is rewritten.
        statement.bindText(14, entity.origin)
        statement.bindText(15, entity.link)
      }
    }
  }

  /**
   * Delegates to the private query, which runs blocking on the calling thread and returns every
   * star, largest `starTime` first.
   */
  public override fun getAll(): List<RssStar> {
    return _privateGetAll()
  }

  /**
   * Read-write connection with a transaction, so all entities in the vararg are inserted together
   * or, if one insert throws, none are. An empty vararg writes nothing.
   */
  public override fun insert(vararg rssStar: RssStar) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfRssStar.insert(_connection, rssStar)
    }
  }

  /**
   * Each entity is updated by its own origin and link inside one transaction; entities without a
   * matching row are skipped without error.
   */
  public override fun update(vararg rssStar: RssStar): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfRssStar.handleMultiple(_connection, rssStar)
  }

  /**
   * Lists the columns explicitly in a fixed order, which is why the index reads below can use
   * constant positions instead of looking them up by name.
   */
  private fun _privateGetAll(): List<RssStar> {
    val _sql: String = "select `rssStars`.`origin` AS `origin`, `rssStars`.`sort` AS `sort`, `rssStars`.`title` AS `title`, `rssStars`.`starTime` AS `starTime`, `rssStars`.`link` AS `link`, `rssStars`.`pubDate` AS `pubDate`, `rssStars`.`description` AS `description`, `rssStars`.`content` AS `content`, `rssStars`.`image` AS `image`, `rssStars`.`group` AS `group`, `rssStars`.`variable` AS `variable`, `rssStars`.`type` AS `type`, `rssStars`.`durPos` AS `durPos` from rssStars order by starTime desc"
    // Read-only connection without a transaction, since this is a single SELECT.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These positions are 0-based and follow the SELECT list; reordering the columns in `_sql`
        // would require changing these numbers to match.
        val _cursorIndexOfOrigin: Int = 0
        val _cursorIndexOfSort: Int = 1
        val _cursorIndexOfTitle: Int = 2
        val _cursorIndexOfStarTime: Int = 3
        val _cursorIndexOfLink: Int = 4
        val _cursorIndexOfPubDate: Int = 5
        val _cursorIndexOfDescription: Int = 6
        val _cursorIndexOfContent: Int = 7
        val _cursorIndexOfImage: Int = 8
        val _cursorIndexOfGroup: Int = 9
        val _cursorIndexOfVariable: Int = 10
        val _cursorIndexOfType: Int = 11
        val _cursorIndexOfDurPos: Int = 12
        // Stays empty, not null, when the table has no rows.
        val _result: MutableList<RssStar> = mutableListOf()
        // `step()` returns true while another row is available, so each pass of this loop builds
        // one star in the ORDER BY sequence.
        while (_stmt.step()) {
          val _item: RssStar
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_cursorIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_cursorIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle)
          val _tmpStarTime: Long
          _tmpStarTime = _stmt.getLong(_cursorIndexOfStarTime)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_cursorIndexOfLink)
          // Nullable columns are checked with `isNull` before reading so that SQL NULL comes back
          // as Kotlin null; non-null columns are read directly.
          val _tmpPubDate: String?
          if (_stmt.isNull(_cursorIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_cursorIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_cursorIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_cursorIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_cursorIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_cursorIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_cursorIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_cursorIndexOfGroup)
          val _tmpVariable: String?
          if (_stmt.isNull(_cursorIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_cursorIndexOfVariable)
          }
          val _tmpType: Int
          // Narrows the stored 64-bit value to Int by keeping the low 32 bits, so a stored
          // 4294967297 would read back as 1.
          _tmpType = _stmt.getLong(_cursorIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_cursorIndexOfDurPos).toInt()
          // The arguments are positional and must follow the `RssStar` constructor's parameter
          // order.
          _item = RssStar(_tmpOrigin,_tmpSort,_tmpTitle,_tmpStarTime,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpVariable,_tmpType,_tmpDurPos)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs in `finally` so the prepared statement is released even if a read or the
        // constructor throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the list of distinct group names, and emits it again each time `rssStars` changes.
   */
  public override fun flowGroups(): Flow<List<String>> {
    // GROUP BY reduces the result to one row per distinct group value, and ORDER BY sorts those
    // names ascending.
    val _sql: String = "select `group` from rssStars group by `group` order by `group`"
    // Passes false for the transaction flag, and the table list makes Room re-run this block
    // whenever `rssStars` is invalidated by a write.
    return createFlow(__db, false, arrayOf("rssStars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only one column is selected, so it is always at index 0.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the stars of one group, largest `starTime` first, and emits again on every change to
   * `rssStars`.
   */
  public override fun flowByGroup(group: String): Flow<List<RssStar>> {
    // Uses `select *`, so the column positions are not fixed here and are looked up by name below.
    val _sql: String = "select * from rssStars where `group` = ? order by starTime desc"
    return createFlow(__db, false, arrayOf("rssStars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indexes start at 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, group)
        // Resolves each column by name from the prepared statement and throws if the table lacks
        // it, so a column rename fails here rather than reading the wrong data.
        val _cursorIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _cursorIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _cursorIndexOfStarTime: Int = getColumnIndexOrThrow(_stmt, "starTime")
        val _cursorIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _cursorIndexOfPubDate: Int = getColumnIndexOrThrow(_stmt, "pubDate")
        val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _cursorIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _cursorIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _cursorIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _cursorIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _cursorIndexOfDurPos: Int = getColumnIndexOrThrow(_stmt, "durPos")
        val _result: MutableList<RssStar> = mutableListOf()
        while (_stmt.step()) {
          val _item: RssStar
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_cursorIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_cursorIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle)
          val _tmpStarTime: Long
          _tmpStarTime = _stmt.getLong(_cursorIndexOfStarTime)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_cursorIndexOfLink)
          val _tmpPubDate: String?
          if (_stmt.isNull(_cursorIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_cursorIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_cursorIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_cursorIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_cursorIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_cursorIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_cursorIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_cursorIndexOfGroup)
          val _tmpVariable: String?
          if (_stmt.isNull(_cursorIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_cursorIndexOfVariable)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_cursorIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_cursorIndexOfDurPos).toInt()
          _item = RssStar(_tmpOrigin,_tmpSort,_tmpTitle,_tmpStarTime,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpVariable,_tmpType,_tmpDurPos)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking lookup of a single star by origin and link; returns null when no row matches.
   */
  public override fun `get`(origin: String, link: String): RssStar? {
    val _sql: String = "select * from rssStars where origin = ? and link = ?"
    // Read-only and non-transactional, like the other one-shot read.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, link)
        val _cursorIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _cursorIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _cursorIndexOfStarTime: Int = getColumnIndexOrThrow(_stmt, "starTime")
        val _cursorIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _cursorIndexOfPubDate: Int = getColumnIndexOrThrow(_stmt, "pubDate")
        val _cursorIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _cursorIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _cursorIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _cursorIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _cursorIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _cursorIndexOfDurPos: Int = getColumnIndexOrThrow(_stmt, "durPos")
        val _result: RssStar?
        if (_stmt.step()) {
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_cursorIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_cursorIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle)
          val _tmpStarTime: Long
          _tmpStarTime = _stmt.getLong(_cursorIndexOfStarTime)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_cursorIndexOfLink)
          val _tmpPubDate: String?
          if (_stmt.isNull(_cursorIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_cursorIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_cursorIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_cursorIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_cursorIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_cursorIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_cursorIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_cursorIndexOfGroup)
          val _tmpVariable: String?
          if (_stmt.isNull(_cursorIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_cursorIndexOfVariable)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_cursorIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_cursorIndexOfDurPos).toInt()
          _result = RssStar(_tmpOrigin,_tmpSort,_tmpTitle,_tmpStarTime,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpVariable,_tmpType,_tmpDurPos)
        } else {
          // Reached when the query returns no rows.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and decoding as `getAll`, but wrapped in a `Flow` that re-queries whenever
   * `rssStars` changes, so collectors always see the full list newest-first.
   */
  public override fun liveAll(): Flow<List<RssStar>> {
    val _sql: String = "select `rssStars`.`origin` AS `origin`, `rssStars`.`sort` AS `sort`, `rssStars`.`title` AS `title`, `rssStars`.`starTime` AS `starTime`, `rssStars`.`link` AS `link`, `rssStars`.`pubDate` AS `pubDate`, `rssStars`.`description` AS `description`, `rssStars`.`content` AS `content`, `rssStars`.`image` AS `image`, `rssStars`.`group` AS `group`, `rssStars`.`variable` AS `variable`, `rssStars`.`type` AS `type`, `rssStars`.`durPos` AS `durPos` from rssStars order by starTime desc"
    // The block runs for the first emission and again after each invalidation of `rssStars`, on a
    // connection Room provides each time.
    return createFlow(__db, false, arrayOf("rssStars")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfOrigin: Int = 0
        val _cursorIndexOfSort: Int = 1
        val _cursorIndexOfTitle: Int = 2
        val _cursorIndexOfStarTime: Int = 3
        val _cursorIndexOfLink: Int = 4
        val _cursorIndexOfPubDate: Int = 5
        val _cursorIndexOfDescription: Int = 6
        val _cursorIndexOfContent: Int = 7
        val _cursorIndexOfImage: Int = 8
        val _cursorIndexOfGroup: Int = 9
        val _cursorIndexOfVariable: Int = 10
        val _cursorIndexOfType: Int = 11
        val _cursorIndexOfDurPos: Int = 12
        val _result: MutableList<RssStar> = mutableListOf()
        while (_stmt.step()) {
          val _item: RssStar
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_cursorIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_cursorIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle)
          val _tmpStarTime: Long
          _tmpStarTime = _stmt.getLong(_cursorIndexOfStarTime)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_cursorIndexOfLink)
          val _tmpPubDate: String?
          if (_stmt.isNull(_cursorIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_cursorIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_cursorIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_cursorIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_cursorIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_cursorIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_cursorIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_cursorIndexOfGroup)
          val _tmpVariable: String?
          if (_stmt.isNull(_cursorIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_cursorIndexOfVariable)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_cursorIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_cursorIndexOfDurPos).toInt()
          _item = RssStar(_tmpOrigin,_tmpSort,_tmpTitle,_tmpStarTime,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpVariable,_tmpType,_tmpDurPos)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames an origin by rewriting it in every row that has `oldOrigin`, inside a write
   * transaction; if no row has `oldOrigin`, nothing changes.
   */
  public override fun updateOrigin(origin: String, oldOrigin: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "update rssStars set origin = ? where origin = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, origin)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldOrigin)
      // A single `step()` runs the UPDATE; a write statement returns no rows, so the result is
      // ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every star of the given origin, whatever its link.
   */
  public override fun delete(origin: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from rssStars where origin = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, origin)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes at most the star matching both origin and link; a missing pair deletes nothing.
   */
  public override fun delete(origin: String, link: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from rssStars where origin = ? and link = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, origin)
      _argIndex = 2
      _stmt.bindText(_argIndex, link)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every star whose `group` equals the argument exactly; the `Flow` queries then emit
   * again without those rows.
   */
  public override fun deleteByGroup(group: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from rssStars where `group` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, group)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the table in one transaction; `flowGroups` then emits an empty list.
   */
  public override fun deleteAll(): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "delete from rssStars"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Room calls this to learn which type converters this class needs.
   */
  public companion object {
    /**
     * Empty because every column here maps directly to text or integer, so no converter has to be
     * supplied.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
