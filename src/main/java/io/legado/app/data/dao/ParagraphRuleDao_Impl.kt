/*
 * Implements ParagraphRuleDao on RoomDatabase helpers and Room entity adapters. Rule rows are
 * written by an insert adapter and an update adapter that share one binding helper for the nine
 * non-id columns, and they are read back by one name-based converter. Book switches and variables
 * use replacing inserts. Writes through adapters run in a transaction on a writable connection,
 * while the by-id deletes of switches and variables go through execute.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookParagraphRule
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.data.entities.ParagraphRuleVar

class ParagraphRuleDao_Impl(
  private val __db: RoomDatabase,
) : ParagraphRuleDao {

  /**
   * UPDATE OR ABORT finds the row by id at placeholder 11 and sets id to the same value. A
   * constraint violation aborts the statement instead of replacing anything.
   */
  private val __updateAdapterOfParagraphRule: EntityDeleteOrUpdateAdapter<ParagraphRule> = object : EntityDeleteOrUpdateAdapter<ParagraphRule>() {
    override fun createQuery(): String = "UPDATE OR ABORT `paragraph_rules` SET `id` = ?,`name` = ?,`script` = ?,`order` = ?,`updateTime` = ?,`timeout` = ?,`jsLib` = ?,`loginUrl` = ?,`loginUi` = ?,`enabledCookieJar` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ParagraphRule) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
      statement.bindLong(11, entity.id)
    }
  }

  /** An id of 0 becomes NULL, so SQLite picks the next id. */
  private val __insertAdapterOfParagraphRule: EntityInsertAdapter<ParagraphRule> = object : EntityInsertAdapter<ParagraphRule>() {
    // OR ABORT makes a nonzero id that already exists fail instead of overwriting that row.
    override fun createQuery(): String = "INSERT OR ABORT INTO `paragraph_rules` (`id`,`name`,`script`,`order`,`updateTime`,`timeout`,`jsLib`,`loginUrl`,`loginUi`,`enabledCookieJar`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ParagraphRule) {
      statement.bindLong(1, entity.id)
      __bindColumns(statement, entity)
    }
  }

  /**
   * Fills placeholders 2 to 10. These line up in both the insert and the update because each lists
   * id first and then the same nine columns in the same order, so a column added to one query must
   * also be added to the other and here.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: ParagraphRule) {
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.script)
    statement.bindLong(4, entity.order.toLong())
    statement.bindLong(5, entity.updateTime)
    statement.bindLong(6, entity.timeout)
    statement.bindTextOrNull(7, entity.jsLib)
    statement.bindTextOrNull(8, entity.loginUrl)
    statement.bindTextOrNull(9, entity.loginUi)
    val cookieJar = entity.enabledCookieJar
    // Binding NULL, 1 or 0 keeps the three states of enabledCookieJar apart.
    if (cookieJar == null) statement.bindNull(10) else statement.bindLong(10, if (cookieJar) 1L else 0L)
  }

  /**
   * Columns are looked up by name, so the column order of select * does not matter; order is
   * narrowed to Int.
   */
  private fun __entityStatementConverter(it: SQLiteStatement): ParagraphRule {
    // Fetched once because it is used both for the isNull check and for the read.
    val cookieJar = getColumnIndexOrThrow(it, "enabledCookieJar")
    return ParagraphRule(
      it.getLong(getColumnIndexOrThrow(it, "id")),
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getText(getColumnIndexOrThrow(it, "script")),
      it.getLong(getColumnIndexOrThrow(it, "order")).toInt(),
      it.getLong(getColumnIndexOrThrow(it, "updateTime")),
      it.getLong(getColumnIndexOrThrow(it, "timeout")),
      it.getTextOrNull(getColumnIndexOrThrow(it, "jsLib")),
      it.getTextOrNull(getColumnIndexOrThrow(it, "loginUrl")),
      it.getTextOrNull(getColumnIndexOrThrow(it, "loginUi")),
      if (it.isNull(cookieJar)) null else it.getLong(cookieJar) != 0L,
    )
  }

  /**
   * Only the id is used to find the row; the other fields of the given rule are ignored.
   */
  private val __deleteAdapterOfParagraphRule: EntityDeleteOrUpdateAdapter<ParagraphRule> = object : EntityDeleteOrUpdateAdapter<ParagraphRule>() {
    override fun createQuery(): String = "DELETE FROM `paragraph_rules` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ParagraphRule) {
      statement.bindLong(1, entity.id)
    }
  }

  /** A rule switched again for the same book replaces the earlier switch. */
  private val __insertAdapterOfBookParagraphRule: EntityInsertAdapter<BookParagraphRule> = object : EntityInsertAdapter<BookParagraphRule>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `book_paragraph_rules` (`bookUrl`,`ruleId`,`enabled`,`order`) VALUES (?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: BookParagraphRule) {
      statement.bindText(1, entity.bookUrl)
      statement.bindLong(2, entity.ruleId)
      statement.bindLong(3, if (entity.enabled) 1L else 0L)
      statement.bindLong(4, entity.order.toLong())
    }
  }

  /**
   * A variable that clashes on a key replaces the stored one.
   */
  private val __insertAdapterOfParagraphRuleVar: EntityInsertAdapter<ParagraphRuleVar> = object : EntityInsertAdapter<ParagraphRuleVar>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `paragraph_rule_vars` (`ruleId`,`name`,`value`) VALUES (?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ParagraphRuleVar) {
      statement.bindLong(1, entity.ruleId)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.value)
    }
  }

  /**
   * id breaks ties, so rules with equal order keep a fixed sequence.
   */
  override fun all(): List<ParagraphRule> =
      __db.queryList("select * from paragraph_rules order by `order`, id", read = ::__entityStatementConverter)

  override fun get(id: Long): ParagraphRule? =
      __db.queryFirst("select * from paragraph_rules where id = ?", { bindLong(1, id) }, ::__entityStatementConverter)

  /**
   * All rules go in within one transaction, and the new row ids are returned.
   */
  override fun insert(vararg rules: ParagraphRule): List<Long> = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfParagraphRule.insertAndReturnIdsList(_connection, rules)
  }

  override fun update(rule: ParagraphRule): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfParagraphRule.handle(_connection, rule)
    // handle returns the number of changed rows; it is dropped so the method returns Unit.
    Unit
  }

  override fun delete(rule: ParagraphRule): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfParagraphRule.handle(_connection, rule)
    Unit
  }

  /** The interface's three deletes run in one transaction. */
  override fun deleteWithRelations(rule: ParagraphRule): Unit = performBlocking(__db, false, true) { _ ->
    super@ParagraphRuleDao_Impl.deleteWithRelations(rule)
  }

  override fun insertBookRule(bookRule: BookParagraphRule): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBookParagraphRule.insert(_connection, bookRule)
  }

  override fun deleteBookRule(bookUrl: String, ruleId: Long) =
      __db.execute("delete from book_paragraph_rules where bookUrl = ? and ruleId = ?") { bindText(1, bookUrl); bindLong(2, ruleId) }

  override fun deleteBookRules(ruleId: Long) =
      __db.execute("delete from book_paragraph_rules where ruleId = ?") { bindLong(1, ruleId) }

  /**
   * The query selects only ruleId, so column 0 is read by position.
   */
  override fun enabledRuleIdsForBook(bookUrl: String): List<Long> = __db.queryList(
    "select ruleId from book_paragraph_rules where bookUrl = ? and enabled = 1 order by `order`", { bindText(1, bookUrl) },
  ) { it.getLong(0) }

  /**
   * Unlike the other reads, this one names its columns, so the positional reads 0, 1 and 2 match
   * ruleId, name and value.
   */
  override fun vars(ruleId: Long): List<ParagraphRuleVar> =
      __db.queryList("select ruleId, name, value from paragraph_rule_vars where ruleId = ?", { bindLong(1, ruleId) }) {
        ParagraphRuleVar(it.getLong(0), it.getText(1), it.getText(2))
      }

  override fun deleteVars(ruleId: Long) =
      __db.execute("delete from paragraph_rule_vars where ruleId = ?") { bindLong(1, ruleId) }

  override fun putVar(ruleVar: ParagraphRuleVar): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfParagraphRuleVar.insert(_connection, ruleVar)
  }
}
