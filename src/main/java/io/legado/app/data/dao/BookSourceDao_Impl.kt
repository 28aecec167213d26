/*
 * Implements BookSourceDao on a RoomDatabase. Full sources are written by one generic binder and
 * read by a name-based converter, and both turn the five rule objects into and out of JSON text
 * with GSON. The lighter BookSourcePart rows come from a positional reader shared by
 * allEnabledPart and flowExplore. Both explore Flows come from createFlow and rerun whenever
 * book_sources changes, and inserts run in performBlocking inside a writable transaction.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.data.entities.rule.BookInfoRule
import io.legado.app.data.entities.rule.ContentRule
import io.legado.app.data.entities.rule.ExploreRule
import io.legado.app.data.entities.rule.SearchRule
import io.legado.app.data.entities.rule.TocRule
import io.legado.app.utils.GSON
import kotlinx.coroutines.flow.Flow

class BookSourceDao_Impl(
  private val __db: RoomDatabase,
) : BookSourceDao {

  /** The rules are stored as JSON text. */
  private val __insertAdapterOfBookSource: EntityInsertAdapter<BookSource> = object : EntityInsertAdapter<BookSource>() {
    // Placeholders are generated from COLUMNS, 28 in all, so their count always matches the column
    // list; a row that clashes on a unique key is replaced.
    override fun createQuery(): String = "INSERT OR REPLACE INTO `book_sources` ($COLUMNS) VALUES (${COLUMNS.split(',').joinToString(",") { "?" }})"

    override fun bind(statement: SQLiteStatement, entity: BookSource) {
      // The order of this list must match COLUMNS position by position, since each index in the
      // list becomes a bind position.
      val values = listOf(
        entity.bookSourceUrl, entity.bookSourceName, entity.bookSourceGroup, entity.customOrder, entity.enabled,
        entity.enabledExplore, entity.exploreUrl, entity.enabledCookieJar, entity.variableComment, entity.enabledReview,
        entity.ruleReview, entity.bookSourceType, entity.bookUrlPattern, entity.bookSourceComment, entity.header,
        entity.loginUrl, entity.loginUi, entity.jsLib, entity.concurrentRate, entity.lastUpdateTime, entity.respondTime,
        entity.weight, entity.searchUrl, entity.ruleExplore?.let(GSON::toJson), entity.ruleSearch?.let(GSON::toJson),
        entity.ruleBookInfo?.let(GSON::toJson), entity.ruleToc?.let(GSON::toJson), entity.ruleContent?.let(GSON::toJson),
      )
      // Each value is bound at its list index plus one, by its runtime type: null as NULL, Boolean
      // as 1 or 0, any Number as a long, and everything else, including the JSON rule text, as
      // text. For example, enabled = true sits at index 4 and is bound as 1 at position 5.
      values.forEachIndexed { i, value ->
        when (value) {
          null -> statement.bindNull(i + 1)
          is Boolean -> statement.bindLong(i + 1, if (value) 1 else 0)
          is Number -> statement.bindLong(i + 1, value.toLong())
          else -> statement.bindText(i + 1, value.toString())
        }
      }
    }
  }

  /**
   * Reads every enabled source in full, lowest customOrder first.
   */
  override val allEnabled: List<BookSource>
    get() = __db.queryList(
      "select * from book_sources where enabled = 1 order by customOrder",
      read = ::__entityStatementConverter_BookSource,
    )

  /** hasExploreUrl is true when exploreUrl holds more than blanks. */
  override val allEnabledPart: List<BookSourcePart>
    get() = __db.queryList(
      """
        |select bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore,
        |trim(ifnull(exploreUrl, '')) <> '' as hasExploreUrl
        |from book_sources where enabled = 1 order by customOrder
        """.trimMargin(),
      read = ::__partConverter,
    )

  /**
   * Null when no source has this URL.
   */
  override fun getBookSource(key: String): BookSource? = __db.queryFirst(
    "select * from book_sources where bookSourceUrl = ?", { bindText(1, key) }, ::__entityStatementConverter_BookSource,
  )

  /** One less than the smallest customOrder, so the source sorts first. */
  override fun topSource(bookSourceUrl: String) = __db.execute(
    "update book_sources set customOrder = (select min(customOrder) - 1 from book_sources) where bookSourceUrl = ?",
  ) { bindText(1, bookSourceUrl) }

  override fun delete(key: String) = __db.execute("delete from book_sources where bookSourceUrl = ?") { bindText(1, key) }

  override fun insert(vararg bookSource: BookSource): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBookSource.insert(_connection, bookSource)
  }

  /**
   * max over an empty table is NULL, which getIntOrNull turns into null and this getter turns into
   * 0.
   */
  override val maxOrder: Int
    get() = __db.queryFirst("select max(customOrder) from book_sources") { it.getIntOrNull(0) } ?: 0

  /**
   * key is bound twice, once to match the name and once the group, and group is bound once. With
   * empty strings each pattern becomes '%%', which matches any text, and ifnull maps a NULL group
   * to '' so such sources still pass. SQLite's like ignores ASCII case, so key "ab" also finds a
   * source named "AB Books". A % or _ inside key or group acts as a wildcard.
   */
  override fun flowExplore(key: String, group: String): Flow<List<BookSourcePart>> =
      createFlow(__db, false, arrayOf("book_sources")) { _connection ->
        _connection.prepare(
          """
            |select bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore,
            |trim(ifnull(exploreUrl, '')) <> '' as hasExploreUrl
            |from book_sources where enabled = 1 and enabledExplore = 1 and trim(ifnull(exploreUrl, '')) <> ''
            |and (bookSourceName like '%' || ? || '%' or ifnull(bookSourceGroup, '') like '%' || ? || '%')
            |and ifnull(bookSourceGroup, '') like '%' || ? || '%'
            |order by customOrder
            """.trimMargin(),
        ).use { _stmt ->
          _stmt.bindText(1, key)
          _stmt.bindText(2, key)
          _stmt.bindText(3, group)
          val _result: MutableList<BookSourcePart> = mutableListOf()
          while (_stmt.step()) {
            _result.add(__partConverter(_stmt))
          }
          _result
        }
      }

  /**
   * Returns each distinct raw group field once; a field that lists several groups comes back as
   * one string.
   */
  override fun flowExploreGroupsUnProcessed(): Flow<List<String>> =
      createFlow(__db, false, arrayOf("book_sources")) { _connection ->
        _connection.prepare(
          """
            |select distinct bookSourceGroup from book_sources where enabled = 1 and enabledExplore = 1
            |and trim(ifnull(exploreUrl, '')) <> '' and trim(ifnull(bookSourceGroup, '')) <> ''
            """.trimMargin(),
        ).use { _stmt ->
          val _result: MutableList<String> = mutableListOf()
          while (_stmt.step()) {
            _result.add(_stmt.getText(0))
          }
          _result
        }
      }

  /**
   * Positions follow the select list shared by allEnabledPart and flowExplore, with the
   * hasExploreUrl comparison at position 6.
   */
  private fun __partConverter(it: SQLiteStatement) = BookSourcePart(
    it.getText(0), it.getText(1), it.getTextOrNull(2), it.getLong(3).toInt(),
    it.getLong(4) != 0L, it.getLong(5) != 0L, it.getLong(6) != 0L,
  )

  /**
   * Looks every column up by name and rebuilds the rule objects from their JSON with GSON; a NULL
   * rule column gives a null rule.
   */
  private fun __entityStatementConverter_BookSource(statement: SQLiteStatement): BookSource {
    fun index(name: String): Int = getColumnIndexOrThrow(statement, name)
    // A NULL column gives null rather than false, so an unset flag stays distinct from 0.
    fun boolOrNull(name: String): Boolean? = if (statement.isNull(index(name))) null else statement.getLong(index(name)) != 0L
    return BookSource(
      statement.getText(index("bookSourceUrl")),
      statement.getText(index("bookSourceName")),
      statement.getTextOrNull(index("bookSourceGroup")),
      statement.getLong(index("customOrder")).toInt(),
      statement.getLong(index("enabled")) != 0L,
      statement.getLong(index("enabledExplore")) != 0L,
      statement.getTextOrNull(index("exploreUrl")),
      boolOrNull("enabledCookieJar"),
      statement.getTextOrNull(index("variableComment")),
      boolOrNull("enabledReview"),
      statement.getTextOrNull(index("ruleReview")),
      statement.getLong(index("bookSourceType")).toInt(),
      statement.getTextOrNull(index("bookUrlPattern")),
      statement.getTextOrNull(index("bookSourceComment")),
      statement.getTextOrNull(index("header")),
      statement.getTextOrNull(index("loginUrl")),
      statement.getTextOrNull(index("loginUi")),
      statement.getTextOrNull(index("jsLib")),
      statement.getTextOrNull(index("concurrentRate")),
      statement.getLong(index("lastUpdateTime")),
      statement.getLong(index("respondTime")),
      statement.getLong(index("weight")).toInt(),
      statement.getTextOrNull(index("searchUrl")),
      statement.getTextOrNull(index("ruleExplore"))?.let { GSON.fromJson(it, ExploreRule::class.java) },
      statement.getTextOrNull(index("ruleSearch"))?.let { GSON.fromJson(it, SearchRule::class.java) },
      statement.getTextOrNull(index("ruleBookInfo"))?.let { GSON.fromJson(it, BookInfoRule::class.java) },
      statement.getTextOrNull(index("ruleToc"))?.let { GSON.fromJson(it, TocRule::class.java) },
      statement.getTextOrNull(index("ruleContent"))?.let { GSON.fromJson(it, ContentRule::class.java) },
    )
  }

  /**
   * COLUMNS drives both the insert's column list and its placeholder count, and the bind list in
   * __insertAdapterOfBookSource must follow the same order.
   */
  private companion object {
    const val COLUMNS = "`bookSourceUrl`,`bookSourceName`,`bookSourceGroup`,`customOrder`,`enabled`,`enabledExplore`," +
        "`exploreUrl`,`enabledCookieJar`,`variableComment`,`enabledReview`,`ruleReview`,`bookSourceType`," +
        "`bookUrlPattern`,`bookSourceComment`,`header`,`loginUrl`,`loginUi`,`jsLib`,`concurrentRate`,`lastUpdateTime`," +
        "`respondTime`,`weight`,`searchUrl`,`ruleExplore`,`ruleSearch`,`ruleBookInfo`,`ruleToc`,`ruleContent`"
  }
}
