package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart

class BookSourceDao_Impl(
  private val __db: RoomDatabase,
) : BookSourceDao {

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
    ) {
      BookSourcePart(
        it.getText(0), it.getText(1), it.getTextOrNull(2), it.getLong(3).toInt(),
        it.getLong(4) != 0L, it.getLong(5) != 0L, it.getLong(6) != 0L,
      )
    }

  override fun getBookSource(key: String): BookSource? = __db.queryFirst(
    "select * from book_sources where bookSourceUrl = ?", { bindText(1, key) }, ::__entityStatementConverter_BookSource,
  )

  /** One less than the smallest customOrder, so the source sorts first. */
  override fun topSource(bookSourceUrl: String) = __db.execute(
    "update book_sources set customOrder = (select min(customOrder) - 1 from book_sources) where bookSourceUrl = ?",
  ) { bindText(1, bookSourceUrl) }

  override fun delete(key: String) = __db.execute("delete from book_sources where bookSourceUrl = ?") { bindText(1, key) }

  private fun __entityStatementConverter_BookSource(statement: SQLiteStatement): BookSource {
    fun index(name: String): Int = getColumnIndexOrThrow(statement, name)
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
    )
  }
}
