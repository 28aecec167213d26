/*
 * Maps RssArticle objects to rows of the rssArticles table and back, implementing RssArticleDao on
 * top of a RoomDatabase. Writes go through three statement adapters that share one column order
 * (origin, sort, title, order, link, pubDate, description, content, image, group, read, variable,
 * type, durPos) and differ only in their conflict rule. Reads bind their arguments, step a
 * prepared statement and rebuild each article column by column. Every blocking call runs in
 * performBlocking, with writes in a transaction and reads as read-only, and each prepared
 * statement is closed in a finally block. The one flow query joins rssReadRecords, so the read
 * flag it reports comes from that table instead of the stored column.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import io.legado.app.data.entities.RssArticle

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class RssArticleDao_Impl(
  private val __db: RoomDatabase,
) : RssArticleDao {
  /**
   * Writes with INSERT OR REPLACE: when a new row conflicts with an existing one on a unique or
   * primary key constraint, SQLite deletes the old row and inserts the new one. Every stored
   * column, including read and durPos, then takes its value from the passed object.
   */
  private val __insertAdapterOfRssArticle: EntityInsertAdapter<RssArticle> = object  :
      EntityInsertAdapter<RssArticle>() {
    // The fourteen placeholders are numbered 1 to 14 in the order of the column list, and bind
    // must use the same numbers. Adding or reordering a column means changing both the list and
    // the bind calls.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `rssArticles` (`origin`,`sort`,`title`,`order`,`link`,`pubDate`,`description`,`content`,`image`,`group`,`read`,`variable`,`type`,`durPos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // origin, sort, title, link and group are bound directly because they are non-null in
    // RssArticle; the nullable fields go through a null check first.
    protected override fun bind(statement: SQLiteStatement, entity: RssArticle) {
      statement.bindText(1, entity.origin)
      statement.bindText(2, entity.sort)
      statement.bindText(3, entity.title)
      statement.bindLong(4, entity.order)
      statement.bindText(5, entity.link)
      // Each nullable field is copied to a local, checked, then bound as text or as SQL NULL. The
      // readers turn that NULL back into null through isNull.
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
      // read has no boolean column type, so it is stored as 1 for true and 0 for false. The
      // readers turn any non-zero value back into true.
      val _tmp: Int = if (entity.read) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmpVariable: String? = entity.variable
      if (_tmpVariable == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpVariable)
      }
      // type and durPos are Ints widened to Long for bindLong; the readers narrow them back with
      // toInt().
      statement.bindLong(13, entity.type.toLong())
      statement.bindLong(14, entity.durPos.toLong())
    }
  }

  /**
   * Uses the same column list and bindings as the replacing adapter, but INSERT OR IGNORE skips a
   * row that conflicts with an existing one and raises no error. The stored row, with its read and
   * durPos, stays unchanged.
   */
  private val __insertAdapterOfRssArticle_1: EntityInsertAdapter<RssArticle> = object  :
      EntityInsertAdapter<RssArticle>() {
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `rssArticles` (`origin`,`sort`,`title`,`order`,`link`,`pubDate`,`description`,`content`,`image`,`group`,`read`,`variable`,`type`,`durPos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // The binding order must match the column list above and is identical to the replacing
    // adapter's, so a change to one adapter needs the same change here.
    protected override fun bind(statement: SQLiteStatement, entity: RssArticle) {
      statement.bindText(1, entity.origin)
      statement.bindText(2, entity.sort)
      statement.bindText(3, entity.title)
      statement.bindLong(4, entity.order)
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
      val _tmp: Int = if (entity.read) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmpVariable: String? = entity.variable
      if (_tmpVariable == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpVariable)
      }
      statement.bindLong(13, entity.type.toLong())
      statement.bindLong(14, entity.durPos.toLong())
    }
  }

  /**
   * With UPDATE OR ABORT, a constraint violation aborts the statement and the error reaches the
   * caller. An article whose key matches no row is simply left alone, with no error.
   */
  private val __updateAdapterOfRssArticle: EntityDeleteOrUpdateAdapter<RssArticle> = object  :
      EntityDeleteOrUpdateAdapter<RssArticle>() {
    // SET rewrites all fourteen columns, key columns included, while WHERE finds the row by
    // origin, link and sort taken from the same passed object.
    protected override fun createQuery(): String = "UPDATE OR ABORT `rssArticles` SET `origin` = ?,`sort` = ?,`title` = ?,`order` = ?,`link` = ?,`pubDate` = ?,`description` = ?,`content` = ?,`image` = ?,`group` = ?,`read` = ?,`variable` = ?,`type` = ?,`durPos` = ? WHERE `origin` = ? AND `link` = ? AND `sort` = ?"

    // Binds seventeen values: the fourteen column values for SET, then three key values for WHERE.
    protected override fun bind(statement: SQLiteStatement, entity: RssArticle) {
      statement.bindText(1, entity.origin)
      statement.bindText(2, entity.sort)
      statement.bindText(3, entity.title)
      statement.bindLong(4, entity.order)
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
      val _tmp: Int = if (entity.read) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmpVariable: String? = entity.variable
      if (_tmpVariable == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpVariable)
      }
      statement.bindLong(13, entity.type.toLong())
      statement.bindLong(14, entity.durPos.toLong())
      // Placeholders 15 to 17 feed WHERE in the order origin, link, sort. They are the same values
      // bound at 1, 5 and 2, so this update never moves a row to a new key; it only overwrites the
      // other columns of the row that already has it.
      statement.bindText(15, entity.origin)
      statement.bindText(16, entity.link)
      statement.bindText(17, entity.sort)
    }
  }

  /**
   * Runs the replacing adapter in a write transaction (read-only false, transaction true), so the
   * passed articles are written together or, if an exception escapes, not at all. An empty call
   * writes nothing.
   */
  public override fun insert(vararg rssArticle: RssArticle): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfRssArticle.insert(_connection, rssArticle)
  }

  /**
   * Uses the ignoring adapter, so articles already stored keep their saved state. For example,
   * appending three fetched articles where one key already exists adds only the other two.
   */
  public override fun append(vararg rssArticle: RssArticle): Unit = performBlocking(__db, false,
      true) { _connection ->
    __insertAdapterOfRssArticle_1.insert(_connection, rssArticle)
  }

  /**
   * handleMultiple runs the update statement once for each article in the array, and an article
   * without a matching row changes nothing.
   */
  public override fun update(vararg rssArticle: RssArticle): Unit = performBlocking(__db, false,
      true) { _connection ->
    __updateAdapterOfRssArticle.handleMultiple(_connection, rssArticle)
  }

  /**
   * Looks up one article by its full key of origin, link and sort, and returns null when no row
   * matches.
   */
  public override fun get(
    origin: String,
    link: String,
    sort: String,
  ): RssArticle? {
    val _sql: String = "select * from rssArticles where origin = ? and link = ? and sort = ?"
    // Uses read-only true and no transaction; the value the lambda returns becomes the method's
    // result.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, link)
        _argIndex = 3
        _stmt.bindText(_argIndex, sort)
        // Column positions are resolved by name from the select * result, so this code does not
        // depend on the table's column order. getColumnIndexOrThrow throws if a named column is
        // missing.
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfPubDate: Int = getColumnIndexOrThrow(_stmt, "pubDate")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
        val _columnIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDurPos: Int = getColumnIndexOrThrow(_stmt, "durPos")
        // Only the first step is taken: a row yields the article, and no row yields null.
        val _result: RssArticle?
        if (_stmt.step()) {
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_columnIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_columnIndexOfLink)
          val _tmpPubDate: String?
          if (_stmt.isNull(_columnIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_columnIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          val _tmpRead: Boolean
          val _tmp: Int
          // read comes back as a number, so 0 gives false and any other value, for example 1,
          // gives true.
          _tmp = _stmt.getLong(_columnIndexOfRead).toInt()
          _tmpRead = _tmp != 0
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_columnIndexOfDurPos).toInt()
          // Arguments are passed by position in RssArticle's constructor order, which is also the
          // column order the insert and update adapters use.
          _result =
              RssArticle(_tmpOrigin,_tmpSort,_tmpTitle,_tmpOrder,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpRead,_tmpVariable,_tmpType,_tmpDurPos)
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        // Closed in finally, so the prepared statement is released even when binding or reading
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Matches on origin and link only, so several rows that differ in sort can qualify. The query
   * has no ORDER BY, so which of them SQLite yields first, and this method returns, is not fixed
   * here.
   */
  public override fun getByLink(origin: String, link: String): RssArticle? {
    val _sql: String = "select * from rssArticles where origin = ? and link = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, link)
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfLink: Int = getColumnIndexOrThrow(_stmt, "link")
        val _columnIndexOfPubDate: Int = getColumnIndexOrThrow(_stmt, "pubDate")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
        val _columnIndexOfVariable: Int = getColumnIndexOrThrow(_stmt, "variable")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDurPos: Int = getColumnIndexOrThrow(_stmt, "durPos")
        // Follows the same single-step rule as get: the first row, or null when nothing matches.
        val _result: RssArticle?
        if (_stmt.step()) {
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpSort: String
          _tmpSort = _stmt.getText(_columnIndexOfSort)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpLink: String
          _tmpLink = _stmt.getText(_columnIndexOfLink)
          val _tmpPubDate: String?
          if (_stmt.isNull(_columnIndexOfPubDate)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(_columnIndexOfPubDate)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          val _tmpRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRead).toInt()
          _tmpRead = _tmp != 0
          val _tmpVariable: String?
          if (_stmt.isNull(_columnIndexOfVariable)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(_columnIndexOfVariable)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(_columnIndexOfDurPos).toInt()
          _result =
              RssArticle(_tmpOrigin,_tmpSort,_tmpTitle,_tmpOrder,_tmpLink,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpRead,_tmpVariable,_tmpType,_tmpDurPos)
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
   * Returns a Flow that re-runs the query and emits a fresh list whenever rssArticles or
   * rssReadRecords changes. A read record added for a link therefore shows that article as read
   * without any write to rssArticles.
   */
  public override fun flowByOriginSort(origin: String, sort: String): Flow<List<RssArticle>> {
    // The left join on t1.link = t2.record keeps every article, even one without a record. ifNull
    // turns the missing t2.read into 0, so such an article comes back unread, and rssArticles.read
    // is never selected. A link matched by more than one record yields its article once per
    // record. Rows are sorted by order, largest first.
    val _sql: String = """
        |select t1.link, t1.sort, t1.origin, t1.`order`, t1.title, t1.content, 
        |            t1.description, t1.image, t1.`group`, t1.pubDate, t1.variable, t1.type, t1.durPos, ifNull(t2.read, 0) as read
        |        from rssArticles as t1 left join rssReadRecords as t2
        |        on t1.link = t2.record  where t1.origin = ? and t1.sort = ?
        |        order by `order` desc
        """.trimMargin()
    // createFlow runs without a transaction. The table-name array is what triggers re-runs, so a
    // table the query reads but this array omits would not cause new emissions.
    return createFlow(__db, false, arrayOf("rssArticles", "rssReadRecords")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, sort)
        // An empty list is emitted when no article matches; the result is never null.
        val _result: MutableList<RssArticle> = mutableListOf<RssArticle>()
        // Columns are read by fixed position, so these indices must follow the select list: 0
        // link, 1 sort, 2 origin, 3 order, 4 title, 5 content, 6 description, 7 image, 8 group, 9
        // pubDate, 10 variable, 11 type, 12 durPos, 13 read.
        while (_stmt.step()) {
          val _item: RssArticle
          val _tmpOrigin: String
          // Column 0 is t1.link, even though it is held in _tmpOrigin.
          _tmpOrigin = _stmt.getText(0)
          val _tmpSort: String
          _tmpSort = _stmt.getText(1)
          val _tmpOrigin_1: String
          // Column 2 holds t1.origin.
          _tmpOrigin_1 = _stmt.getText(2)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(3)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(4)
          val _tmpContent: String?
          if (_stmt.isNull(5)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(5)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(6)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(6)
          }
          val _tmpImage: String?
          if (_stmt.isNull(7)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(7)
          }
          val _tmpGroup: String
          _tmpGroup = _stmt.getText(8)
          val _tmpPubDate: String?
          if (_stmt.isNull(9)) {
            _tmpPubDate = null
          } else {
            _tmpPubDate = _stmt.getText(9)
          }
          val _tmpVariable: String?
          if (_stmt.isNull(10)) {
            _tmpVariable = null
          } else {
            _tmpVariable = _stmt.getText(10)
          }
          val _tmpType: Int
          _tmpType = _stmt.getLong(11).toInt()
          val _tmpDurPos: Int
          _tmpDurPos = _stmt.getLong(12).toInt()
          val _tmpRead: Boolean
          val _tmp: Int
          // Column 13 is the joined read value, which is 0 when no record exists.
          _tmp = _stmt.getLong(13).toInt()
          _tmpRead = _tmp != 0
          // _tmpOrigin_1 (column 2, origin) goes to the origin parameter and _tmpOrigin (column 0,
          // link) to the link parameter, so each field receives the right column despite the
          // variable names.
          _item =
              RssArticle(_tmpOrigin_1,_tmpSort,_tmpTitle,_tmpOrder,_tmpOrigin,_tmpPubDate,_tmpDescription,_tmpContent,_tmpImage,_tmpGroup,_tmpRead,_tmpVariable,_tmpType,_tmpDurPos)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the articles of one origin and sort whose order is below the given value. For example,
   * with order 100, rows of order 99 are removed and rows of 100 or more stay.
   */
  public override fun clearOld(
    origin: String,
    sort: String,
    order: Long,
  ): Unit {
    val _sql: String = "delete from rssArticles where origin = ? and sort = ? and `order` < ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, sort)
        _argIndex = 3
        _stmt.bindLong(_argIndex, order)
        // A single step runs the delete; the number of removed rows is neither read nor returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every article from oldOrigin to origin in one write transaction. If no row has
   * oldOrigin, no row is touched, and if both values are equal, the data stays the same.
   */
  public override fun updateOrigin(origin: String, oldOrigin: String): Unit {
    // Only rssArticles is rewritten. rssReadRecords rows, which the flow joins on link rather than
    // origin, are untouched and still match the moved articles.
    val _sql: String = "update rssArticles set origin = ? where origin = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _argIndex = 2
        _stmt.bindText(_argIndex, oldOrigin)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every article of one origin, whatever its sort, in a single write transaction.
   */
  public override fun delete(origin: String): Unit {
    val _sql: String = "delete from rssArticles where origin = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, origin)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field in this class is bound and read with the built-in text
     * and long calls, so no converter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
