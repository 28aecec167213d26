/*
 * Maps RssSource to the rssSources table by hand. One bind function fills the 18 columns in the
 * order of the columns string and serves both the insert and the update, which adds sourceUrl as a
 * 19th parameter for its WHERE; read maps a row back by column name. Both flows share flowList,
 * the lookups share read, and every write runs in a write transaction through performBlocking.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.RssSource
import kotlinx.coroutines.flow.Flow

class RssSourceDao_Impl(
  private val __db: RoomDatabase,
) : RssSourceDao {

  override fun flowAll(): Flow<List<RssSource>> = flowList("select * from rssSources order by customOrder")

  override fun flowEnabled(): Flow<List<RssSource>> =
    flowList("select * from rssSources where enabled = 1 order by customOrder")

  /**
   * The same key fills all three placeholders, since each ? is bound on its own; % or _ inside key
   * act as LIKE wildcards.
   */
  override fun search(key: String): List<RssSource> = __db.queryList(
    """select * from rssSources where enabled = 1
        and (sourceName like '%' || ? || '%' or sourceGroup like '%' || ? || '%' or sourceComment like '%' || ? || '%')
        order by customOrder""",
    { bindText(1, key); bindText(2, key); bindText(3, key) },
  ) { read(it) }

  override fun getByKey(key: String): RssSource? =
    __db.queryFirst("select * from rssSources where sourceUrl = ?", { bindText(1, key) }) { read(it) }

  /**
   * The aggregate yields one row even on an empty table, and ifNull turns it into 0; the elvis
   * adds 0 for a null from queryFirst.
   */
  override fun maxOrder(): Int =
    __db.queryFirst("select ifNull(max(customOrder), 0) from rssSources") { it.getLong(0).toInt() } ?: 0

  override fun insert(vararg rssSource: RssSource) = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, rssSource)
  }

  /**
   * The block body drops the count that handleMultiple returns, so update and delete give Unit.
   */
  override fun update(vararg rssSource: RssSource) {
    performBlocking(__db, false, true) { _connection -> updateAdapter.handleMultiple(_connection, rssSource) }
  }

  override fun delete(vararg rssSource: RssSource) {
    performBlocking(__db, false, true) { _connection -> deleteAdapter.handleMultiple(_connection, rssSource) }
  }

  /**
   * createFlow watches rssSources and reruns sql after each write to the table, emitting the full
   * list again.
   */
  private fun flowList(sql: String): Flow<List<RssSource>> = createFlow(__db, false, arrayOf("rssSources")) { _connection ->
    _connection.prepare(sql).use { _stmt ->
      val _result: MutableList<RssSource> = mutableListOf()
      while (_stmt.step()) _result.add(read(_stmt))
      _result
    }
  }

  /**
   * Order here must match bind's indices 1 to 18 and the 18 placeholders in the insert, so a new
   * column means changing all three.
   */
  private val columns = "`sourceUrl`,`sourceName`,`sourceGroup`,`sourceComment`,`enabled`,`customOrder`,`loginUrl`,`type`," +
    "`enabledCookieJar`,`variableComment`,`injectJs`,`shouldOverrideUrlLoading`,`ruleArticles`,`ruleTitle`,`ruleLink`," +
    "`rulePubDate`,`ruleDescription`,`ruleImage`"

  private fun bind(statement: SQLiteStatement, entity: RssSource) {
    statement.bindText(1, entity.sourceUrl)
    statement.bindText(2, entity.sourceName)
    statement.bindTextOrNull(3, entity.sourceGroup)
    statement.bindTextOrNull(4, entity.sourceComment)
    statement.bindLong(5, if (entity.enabled) 1L else 0L)
    statement.bindLong(6, entity.customOrder.toLong())
    statement.bindTextOrNull(7, entity.loginUrl)
    statement.bindLong(8, entity.type.toLong())
    // The nullable flag is stored as NULL, 1 or 0; read turns NULL back into null rather than
    // false.
    val cookieJar = entity.enabledCookieJar
    if (cookieJar == null) statement.bindNull(9) else statement.bindLong(9, if (cookieJar) 1L else 0L)
    statement.bindTextOrNull(10, entity.variableComment)
    statement.bindTextOrNull(11, entity.injectJs)
    statement.bindTextOrNull(12, entity.shouldOverrideUrlLoading)
    // The six rules take indices 13 to 18 in list order, matching the last six names in columns.
    listOf(entity.ruleArticles, entity.ruleTitle, entity.ruleLink, entity.rulePubDate, entity.ruleDescription, entity.ruleImage)
      .forEachIndexed { i, rule -> statement.bindTextOrNull(13 + i, rule) }
  }

  private val insertAdapter = object : EntityInsertAdapter<RssSource>() {
    // OR REPLACE lets a clashing source replace the stored row instead of failing.
    override fun createQuery(): String = "INSERT OR REPLACE INTO `rssSources` ($columns) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: RssSource) = this@RssSourceDao_Impl.bind(statement, entity)
  }

  private val updateAdapter = object : EntityDeleteOrUpdateAdapter<RssSource>() {
    // SET also writes sourceUrl, but from the same value as the WHERE key, so an update never
    // changes a source's url.
    override fun createQuery(): String = "UPDATE OR ABORT `rssSources` SET `sourceUrl` = ?,`sourceName` = ?,`sourceGroup` = ?," +
      "`sourceComment` = ?,`enabled` = ?,`customOrder` = ?,`loginUrl` = ?,`type` = ?,`enabledCookieJar` = ?," +
      "`variableComment` = ?,`injectJs` = ?,`shouldOverrideUrlLoading` = ?,`ruleArticles` = ?,`ruleTitle` = ?,`ruleLink` = ?," +
      "`rulePubDate` = ?,`ruleDescription` = ?,`ruleImage` = ? WHERE `sourceUrl` = ?"

    override fun bind(statement: SQLiteStatement, entity: RssSource) {
      this@RssSourceDao_Impl.bind(statement, entity)
      statement.bindText(19, entity.sourceUrl)
    }
  }

  private val deleteAdapter = object : EntityDeleteOrUpdateAdapter<RssSource>() {
    // Only sourceUrl is bound; the other fields of the passed source play no part.
    override fun createQuery(): String = "DELETE FROM `rssSources` WHERE `sourceUrl` = ?"

    override fun bind(statement: SQLiteStatement, entity: RssSource) = statement.bindText(1, entity.sourceUrl)
  }

  /**
   * The cookie flag index is fetched once because it is used twice, for the null check and for the
   * value; a missing column name throws.
   */
  private fun read(it: SQLiteStatement): RssSource {
    val cookieJar = getColumnIndexOrThrow(it, "enabledCookieJar")
    return RssSource(
      sourceUrl = it.getText(getColumnIndexOrThrow(it, "sourceUrl")),
      sourceName = it.getText(getColumnIndexOrThrow(it, "sourceName")),
      sourceGroup = it.getTextOrNull(getColumnIndexOrThrow(it, "sourceGroup")),
      sourceComment = it.getTextOrNull(getColumnIndexOrThrow(it, "sourceComment")),
      enabled = it.getLong(getColumnIndexOrThrow(it, "enabled")) != 0L,
      customOrder = it.getLong(getColumnIndexOrThrow(it, "customOrder")).toInt(),
      loginUrl = it.getTextOrNull(getColumnIndexOrThrow(it, "loginUrl")),
      type = it.getLong(getColumnIndexOrThrow(it, "type")).toInt(),
      enabledCookieJar = if (it.isNull(cookieJar)) null else it.getLong(cookieJar) != 0L,
      variableComment = it.getTextOrNull(getColumnIndexOrThrow(it, "variableComment")),
      injectJs = it.getTextOrNull(getColumnIndexOrThrow(it, "injectJs")),
      shouldOverrideUrlLoading = it.getTextOrNull(getColumnIndexOrThrow(it, "shouldOverrideUrlLoading")),
      ruleArticles = it.getTextOrNull(getColumnIndexOrThrow(it, "ruleArticles")),
      ruleTitle = it.getTextOrNull(getColumnIndexOrThrow(it, "ruleTitle")),
      ruleLink = it.getTextOrNull(getColumnIndexOrThrow(it, "ruleLink")),
      rulePubDate = it.getTextOrNull(getColumnIndexOrThrow(it, "rulePubDate")),
      ruleDescription = it.getTextOrNull(getColumnIndexOrThrow(it, "ruleDescription")),
      ruleImage = it.getTextOrNull(getColumnIndexOrThrow(it, "ruleImage")),
    )
  }
}
