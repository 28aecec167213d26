/*
 * Stores, changes and reads replace rules in the `replace_rules` table of a Room database. Three
 * statement adapters are built once in the constructor and turn a ReplaceRule into bound
 * parameters for insert, delete by id and full-row update, and the write methods run them inside a
 * blocking write transaction. Reads come in two forms. The flow methods wrap a query in
 * createFlow, which watches `replace_rules` and re-runs the query whenever that table changes. The
 * find/get methods and the property getters run one blocking read per call. Each method that
 * builds ReplaceRule objects reads the same 13 columns into the constructor in one fixed order,
 * turns stored 0/1 integers back into booleans and keeps NULL text as null for the nullable
 * fields.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.ReplaceRule
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Room-side implementation of ReplaceRuleDao over one RoomDatabase. It holds no cached rows, so
 * every property read and every method call goes to the database, and two reads in a row can see
 * different data if a write happens in between. The warnings are suppressed for the whole class
 * body, so new code added here will not surface those compiler warnings either.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ReplaceRuleDao_Impl(
  __db: RoomDatabase,
) : ReplaceRuleDao {
  /**
   * Database handle shared by every performBlocking and createFlow call below; all connections and
   * transactions come from it.
   */
  private val db: RoomDatabase

  /**
   * Adapter behind insert(). It owns the INSERT text and the mapping from ReplaceRule fields to
   * its 13 placeholders.
   */
  private val insertAdapterOfReplaceRule: EntityInsertAdapter<ReplaceRule>

  /**
   * Adapter behind delete(). Only the id of each rule is used to find the row.
   */
  private val deleteAdapterOfReplaceRule: EntityDeleteOrUpdateAdapter<ReplaceRule>

  /**
   * Adapter behind update(). It rewrites every column of the row whose id matches the rule.
   */
  private val updateAdapterOfReplaceRule: EntityDeleteOrUpdateAdapter<ReplaceRule>
  /**
   * The vals above have no initializers, so each must be assigned exactly once here before any
   * method can run. All three adapters are created eagerly when the DAO is constructed, not on
   * first use.
   */
  init {
    this.db = __db
    this.insertAdapterOfReplaceRule = object : EntityInsertAdapter<ReplaceRule>() {
      // nullif(?, 0) stores an id of 0 as NULL, and any other id is inserted as given. OR ABORT
      // makes a constraint conflict, such as an id that already exists, fail the statement with an
      // error instead of replacing the existing row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `replace_rules` (`id`,`name`,`group`,`pattern`,`replacement`,`scope`,`scopeTitle`,`scopeContent`,`excludeScope`,`isEnabled`,`isRegex`,`timeoutMillisecond`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder numbers follow the column list of the INSERT text: 1 is id, 13 is sortOrder.
      // Reordering either the column list or these binds without the other would write values into
      // the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ReplaceRule) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // group is nullable, so it is bound as SQL NULL when absent rather than as text. The same
        // pattern is used below for scope and excludeScope.
        val _tmpGroup: String? = entity.group
        if (_tmpGroup == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpGroup)
        }
        // pattern and replacement are non-null fields and are bound directly as text.
        statement.bindText(4, entity.pattern)
        statement.bindText(5, entity.replacement)
        val _tmpScope: String? = entity.scope
        if (_tmpScope == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpScope)
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The reads below
        // turn any non-zero value back into true, and flowEnabled/flowDisabled compare against
        // exactly 1 and 0.
        val _tmp: Int = if (entity.scopeTitle) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.scopeContent) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmpExcludeScope: String? = entity.excludeScope
        if (_tmpExcludeScope == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpExcludeScope)
        }
        val _tmp_2: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isRegex) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        // timeoutMillisecond is already a Long and is bound without conversion.
        statement.bindLong(12, entity.timeoutMillisecond)
        // sortOrder is an Int, widened to Long for binding. The reads narrow it back with toInt().
        statement.bindLong(13, entity.sortOrder.toLong())
      }
    }
    this.deleteAdapterOfReplaceRule = object : EntityDeleteOrUpdateAdapter<ReplaceRule>() {
      // Deletion matches on id alone; every other field of the passed rule is ignored. A rule
      // whose id has no row deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `replace_rules` WHERE `id` = ?"

      // Only one placeholder exists, so only the id is bound.
      protected override fun bind(statement: SQLiteStatement, entity: ReplaceRule) {
        statement.bindLong(1, entity.id)
      }
    }
    this.updateAdapterOfReplaceRule = object : EntityDeleteOrUpdateAdapter<ReplaceRule>() {
      // Every column is overwritten, including id, and the row is chosen by the trailing WHERE
      // `id` = ?. Fields of the passed object that differ from the stored row all take effect, so
      // callers must pass a fully filled rule, not just the fields they want to change.
      protected override fun createQuery(): String = "UPDATE OR ABORT `replace_rules` SET `id` = ?,`name` = ?,`group` = ?,`pattern` = ?,`replacement` = ?,`scope` = ?,`scopeTitle` = ?,`scopeContent` = ?,`excludeScope` = ?,`isEnabled` = ?,`isRegex` = ?,`timeoutMillisecond` = ?,`sortOrder` = ? WHERE `id` = ?"

      // Placeholders 1 to 13 use the same order and conversions as the insert adapter; placeholder
      // 14 is the WHERE key.
      protected override fun bind(statement: SQLiteStatement, entity: ReplaceRule) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpGroup: String? = entity.group
        if (_tmpGroup == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpGroup)
        }
        statement.bindText(4, entity.pattern)
        statement.bindText(5, entity.replacement)
        val _tmpScope: String? = entity.scope
        if (_tmpScope == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpScope)
        }
        val _tmp: Int = if (entity.scopeTitle) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.scopeContent) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmpExcludeScope: String? = entity.excludeScope
        if (_tmpExcludeScope == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpExcludeScope)
        }
        val _tmp_2: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isRegex) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        statement.bindLong(12, entity.timeoutMillisecond)
        statement.bindLong(13, entity.sortOrder.toLong())
        // The WHERE key comes from the same entity.id as placeholder 1, so an update never moves a
        // row to a new id. A rule whose id is absent from the table changes no row.
        statement.bindLong(14, entity.id)
      }
    }
  }

  /**
   * Each read of minOrder runs a fresh MIN query; the value is not cached.
   */
  public override val minOrder: Int
    get() = _privateGetMinOrder()

  /**
   * Each read of maxOrder runs a fresh MAX query. Paired with minOrder, it gives the current
   * sortOrder range, for example to place a new rule before the first or after the last.
   */
  public override val maxOrder: Int
    get() = _privateGetMaxOrder()

  /**
   * Runs a new blocking query on every access and returns all rules ordered by sortOrder.
   */
  public override val all: List<ReplaceRule>
    get() = _privateGetAll()

  /**
   * Group strings with blank values dropped and duplicates removed; see
   * _privateGetAllGroupsUnProcessed for the exact filter.
   */
  public override val allGroupsUnProcessed: List<String>
    get() = _privateGetAllGroupsUnProcessed()

  /**
   * Enabled rules only, ordered by sortOrder, read fresh on each access.
   */
  public override val allEnabled: List<ReplaceRule>
    get() = _privateGetAllEnabled()

  /**
   * Rules whose group is NULL or exactly empty, read fresh on each access.
   */
  public override val noGroup: List<ReplaceRule>
    get() = _privateGetNoGroup()

  /**
   * The number of disabled rules, computed in SQL on each access.
   */
  public override val summary: Int
    get() = _privateGetSummary()

  /**
   * All rules are inserted in one write transaction (the false and true arguments ask for a
   * writable connection inside a transaction). If one insert aborts, the transaction is not
   * committed and none of the rows from this call remain. On success, the returned row ids appear
   * in the same order as the arguments.
   */
  public override fun insert(vararg replaceRule: ReplaceRule): List<Long> = performBlocking(db, false, true) { _connection ->
    insertAdapterOfReplaceRule.insertAndReturnIdsList(_connection, replaceRule)
  }

  /**
   * Deletes each rule by id inside one write transaction. Rules with unknown ids are skipped
   * without error. The count of removed rows is not returned to the caller.
   */
  public override fun delete(vararg replaceRules: ReplaceRule): Unit = performBlocking(db, false, true) { _connection ->
    deleteAdapterOfReplaceRule.handleMultiple(_connection, replaceRules)
  }

  /**
   * Rewrites each rule's row inside one write transaction. A failing update rolls back the earlier
   * ones from the same call.
   */
  public override fun update(vararg replaceRules: ReplaceRule): Unit = performBlocking(db, false, true) { _connection ->
    updateAdapterOfReplaceRule.handleMultiple(_connection, replaceRules)
  }

  /**
   * Emits the full rule list ordered by sortOrder, and emits again each time `replace_rules`
   * changes.
   */
  public override fun flowAll(): Flow<List<ReplaceRule>> {
    // Columns are listed explicitly with aliases, so their positions are fixed at 0 to 12. That is
    // why the indexes below are constants instead of lookups by name, and adding or reordering a
    // column here means updating those constants.
    val _sql: String = "SELECT `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` FROM replace_rules ORDER BY sortOrder ASC"
    // createFlow runs the block without a transaction (false) and re-runs it when the listed table
    // is invalidated by a write. Each emission is a new list built from a new statement.
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Constant indexes that must match the positions of the aliased column list above: id is 0
        // and sortOrder is 12.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so an empty table
        // yields an empty list, not null.
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          // Booleans are read as integers, narrowed to Int and compared with 0. Any non-zero
          // value, not just 1, becomes true.
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          // sortOrder is read as a 64-bit value and narrowed to Int to match the entity field.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          // Constructor arguments are positional and follow the entity's parameter order. Swapping
          // two values of the same type, such as pattern and replacement, would compile but
          // produce wrong rules.
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if reading a row throws, so a failed
        // emission does not leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the rules whose group or name matches key under SQL LIKE, ordered by sortOrder. key is
   * bound as given, with no wildcards added. For example, key "abc" matches only names or groups
   * equal to "abc" (ignoring ASCII case), while "%abc%" matches any that contain it. The caller
   * decides the matching by supplying the wildcards.
   */
  public override fun flowSearch(key: String): Flow<List<ReplaceRule>> {
    // SELECT * does not fix column order in the query text, so the indexes below are looked up by
    // column name.
    val _sql: String = "SELECT * FROM replace_rules where `group` like ? or name like ? ORDER BY sortOrder ASC"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same key fills both placeholders: the first is the group test and the second is the
        // name test. A row with a NULL group can still match through its name.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        _argIndex = 2
        _stmt.bindText(_argIndex, key)
        // getColumnIndexOrThrow fails immediately if the table lacks a named column, instead of
        // reading the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits enabled rules only. The filter compares with exactly 1, which the writers guarantee by
   * storing booleans as 1 or 0.
   */
  public override fun flowEnabled(): Flow<List<ReplaceRule>> {
    // Same fixed column order as flowAll, so the constant indexes below apply unchanged.
    val _sql: String = "SELECT `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` FROM replace_rules WHERE isEnabled = 1 ORDER BY sortOrder ASC"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits rules stored with isEnabled = 0, ordered by sortOrder. Together with flowEnabled, this
   * covers every row written through this class.
   */
  public override fun flowDisabled(): Flow<List<ReplaceRule>> {
    val _sql: String = "SELECT `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` FROM replace_rules WHERE isEnabled = 0 ORDER BY sortOrder ASC"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like flowSearch but tests only the group, with one placeholder. key is bound as given, so
   * wildcards are up to the caller, and rows with a NULL group never match.
   */
  public override fun flowGroupSearch(key: String): Flow<List<ReplaceRule>> {
    val _sql: String = "SELECT * FROM replace_rules where `group` like ? ORDER BY sortOrder ASC"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only one parameter exists here, so a single bind at index 1 is enough.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the raw group text of each row that has a non-empty group. There is no DISTINCT, no trim
   * and no ORDER BY, so the same group appears once per rule that uses it, and " " (a space)
   * passes the filter. Any splitting or cleaning of these strings is left to the caller.
   */
  public override fun flowGroupsUnProcessed(): Flow<List<String>> {
    // The `group` IS NOT NULL test makes sure the non-null String read at index 0 never meets a
    // NULL.
    val _sql: String = "select `group` from replace_rules where `group` is not null and `group` <> ''"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query returns a single column, so index 0 is the group text.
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
   * Emits rules counted as ungrouped: group NULL, group blank after trimming, or trimmed group
   * containing the fixed text in the LIKE pattern. This set is wider than noGroup, which accepts
   * only NULL or exactly empty. For example, a group of "  " appears here but not there. No ORDER
   * BY is given, so row order is not fixed.
   */
  public override fun flowNoGroup(): Flow<List<ReplaceRule>> {
    val _sql: String =
        "select `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` from replace_rules where `group` is null or trim(`group`) = '' or trim(`group`) like '%\u672A\u5206\u7EC4%'"
    return createFlow(db, false, arrayOf("replace_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rule with the given id, or null when no row matches. It runs on a read-only
   * connection without a transaction (true, false).
   */
  public override fun findById(id: Long): ReplaceRule? {
    val _sql: String = "SELECT * FROM replace_rules WHERE id = ?"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: ReplaceRule?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _result =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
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
   * Returns the rules whose id is among ids. The SQL text is built per call because the number of
   * placeholders depends on how many ids are passed.
   */
  public override fun findByIds(vararg ids: Long): List<ReplaceRule> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM replace_rules WHERE id in (")
    val _inputSize: Int = ids.size
    // Adds one placeholder per id; for example, three ids give "... WHERE id in (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    // The SQL string is fixed before the connection is taken, so the placeholder count and the
    // bind loop below always use the same ids.size.
    val _sql: String = _stringBuilder.toString()
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids in argument order starting at index 1, matching the placeholder positions.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        // With no ORDER BY, result order follows the database, not the order of ids. An id passed
        // twice still yields its row only once, and an unknown id simply adds no row.
        while (_stmt.step()) {
          // Named _item_1 because _item is already taken by the loop variable of the bind loop
          // above.
          val _item_1: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item_1 =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns enabled rules that have scopeContent set and apply to the given name or origin,
   * ordered by sortOrder. A rule applies when scope contains name or origin as a substring, or
   * scope is NULL or empty. It is then dropped if excludeScope contains either value. For example,
   * with name "BookA" and origin "site1", a rule with scope "BookA;BookB" and excludeScope NULL is
   * returned. The same rule with excludeScope "site1" is not.
   */
  public override fun findEnabledByContentScope(name: String, origin: String): List<ReplaceRule> {
    val _sql: String =
        "SELECT * FROM replace_rules WHERE isEnabled = 1 and scopeContent = 1\n        AND (scope LIKE '%' || ? || '%' or scope LIKE '%' || ? || '%' or scope is null or scope = '')\n        and (excludeScope is null or (excludeScope not LIKE '%' || ? || '%' and excludeScope not LIKE '%' || ? || '%'))\n        order by sortOrder"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SQL uses four placeholders in two pairs: 1 and 3 take name, 2 and 4 take origin.
        // Binding them in another order would test scope and excludeScope against the wrong
        // values.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, origin)
        _argIndex = 3
        _stmt.bindText(_argIndex, name)
        _argIndex = 4
        _stmt.bindText(_argIndex, origin)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same matching as findEnabledByContentScope, except the rule must have scopeTitle set instead
   * of scopeContent. The two queries differ only in that one column test.
   */
  public override fun findEnabledByTitleScope(name: String, origin: String): List<ReplaceRule> {
    val _sql: String =
        "SELECT * FROM replace_rules WHERE isEnabled = 1 and scopeTitle = 1\n        AND (scope LIKE '%' || ? || '%' or scope LIKE '%' || ? || '%' or scope is null or scope = '')\n        and (excludeScope is null or (excludeScope not LIKE '%' || ? || '%' and excludeScope not LIKE '%' || ? || '%'))\n        order by sortOrder"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders 1 and 3 take name, 2 and 4 take origin, the same order as in the
        // content-scope query.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, origin)
        _argIndex = 3
        _stmt.bindText(_argIndex, name)
        _argIndex = 4
        _stmt.bindText(_argIndex, origin)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rules whose group contains the given text anywhere. Unlike flowGroupSearch, this
   * method adds the % wildcards itself. For example, group "A" matches stored groups "A", "A,B"
   * and "BA". Rows with a NULL group never match.
   */
  public override fun getByGroup(group: String): List<ReplaceRule> {
    val _sql: String = "select * from replace_rules where `group` like '%' || ? || '%'"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The parameter is joined between two % signs in SQL, so the caller passes plain text.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, group)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroup: Int = getColumnIndexOrThrow(_stmt, "group")
        val _columnIndexOfPattern: Int = getColumnIndexOrThrow(_stmt, "pattern")
        val _columnIndexOfReplacement: Int = getColumnIndexOrThrow(_stmt, "replacement")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfScopeTitle: Int = getColumnIndexOrThrow(_stmt, "scopeTitle")
        val _columnIndexOfScopeContent: Int = getColumnIndexOrThrow(_stmt, "scopeContent")
        val _columnIndexOfExcludeScope: Int = getColumnIndexOrThrow(_stmt, "excludeScope")
        val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfTimeoutMillisecond: Int = getColumnIndexOrThrow(_stmt, "timeoutMillisecond")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the smallest sortOrder in the table. MIN returns one row even when the table is empty,
   * so the 0 fallback below is used only if step() returns no row at all.
   */
  private fun _privateGetMinOrder(): Int {
    val _sql: String = "SELECT MIN(sortOrder) FROM replace_rules"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The aggregate is the only column, at index 0, and is narrowed to Int like sortOrder
          // elsewhere.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the largest sortOrder with the same single-row, index-0 handling as _privateGetMinOrder.
   */
  private fun _privateGetMaxOrder(): Int {
    val _sql: String = "SELECT MAX(sortOrder) FROM replace_rules"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking read of every rule ordered by sortOrder. It uses the same fixed column positions as
   * flowAll, but returns one snapshot instead of a stream.
   */
  private fun _privateGetAll(): List<ReplaceRule> {
    val _sql: String = "SELECT `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` FROM replace_rules ORDER BY sortOrder ASC"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns each distinct group text whose trimmed form is non-empty. A NULL group is excluded
   * because trim(NULL) <> '' is not true. DISTINCT compares the untrimmed values, so "A" and " A"
   * both appear. Unlike flowGroupsUnProcessed, duplicates are removed and whitespace-only groups
   * are dropped.
   */
  private fun _privateGetAllGroupsUnProcessed(): List<String> {
    val _sql: String = "select distinct `group` from replace_rules where trim(`group`) <> ''"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The only selected column is group, so it is read from index 0.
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
   * Blocking snapshot of enabled rules, using the same filter and order as flowEnabled.
   */
  private fun _privateGetAllEnabled(): List<ReplaceRule> {
    val _sql: String = "SELECT `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` FROM replace_rules WHERE isEnabled = 1 ORDER BY sortOrder ASC"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rules whose group is NULL or exactly the empty string. It does no trimming and no
   * marker match, so it selects fewer rows than flowNoGroup. No ORDER BY is given.
   */
  private fun _privateGetNoGroup(): List<ReplaceRule> {
    val _sql: String = "select `replace_rules`.`id` AS `id`, `replace_rules`.`name` AS `name`, `replace_rules`.`group` AS `group`, `replace_rules`.`pattern` AS `pattern`, `replace_rules`.`replacement` AS `replacement`, `replace_rules`.`scope` AS `scope`, `replace_rules`.`scopeTitle` AS `scopeTitle`, `replace_rules`.`scopeContent` AS `scopeContent`, `replace_rules`.`excludeScope` AS `excludeScope`, `replace_rules`.`isEnabled` AS `isEnabled`, `replace_rules`.`isRegex` AS `isRegex`, `replace_rules`.`timeoutMillisecond` AS `timeoutMillisecond`, `replace_rules`.`sortOrder` AS `sortOrder` from replace_rules where `group` is null or `group` = ''"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfGroup: Int = 2
        val _columnIndexOfPattern: Int = 3
        val _columnIndexOfReplacement: Int = 4
        val _columnIndexOfScope: Int = 5
        val _columnIndexOfScopeTitle: Int = 6
        val _columnIndexOfScopeContent: Int = 7
        val _columnIndexOfExcludeScope: Int = 8
        val _columnIndexOfIsEnabled: Int = 9
        val _columnIndexOfIsRegex: Int = 10
        val _columnIndexOfTimeoutMillisecond: Int = 11
        val _columnIndexOfSortOrder: Int = 12
        val _result: MutableList<ReplaceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReplaceRule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroup: String?
          if (_stmt.isNull(_columnIndexOfGroup)) {
            _tmpGroup = null
          } else {
            _tmpGroup = _stmt.getText(_columnIndexOfGroup)
          }
          val _tmpPattern: String
          _tmpPattern = _stmt.getText(_columnIndexOfPattern)
          val _tmpReplacement: String
          _tmpReplacement = _stmt.getText(_columnIndexOfReplacement)
          val _tmpScope: String?
          if (_stmt.isNull(_columnIndexOfScope)) {
            _tmpScope = null
          } else {
            _tmpScope = _stmt.getText(_columnIndexOfScope)
          }
          val _tmpScopeTitle: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScopeTitle).toInt()
          _tmpScopeTitle = _tmp != 0
          val _tmpScopeContent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfScopeContent).toInt()
          _tmpScopeContent = _tmp_1 != 0
          val _tmpExcludeScope: String?
          if (_stmt.isNull(_columnIndexOfExcludeScope)) {
            _tmpExcludeScope = null
          } else {
            _tmpExcludeScope = _stmt.getText(_columnIndexOfExcludeScope)
          }
          val _tmpIsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEnabled).toInt()
          _tmpIsEnabled = _tmp_2 != 0
          val _tmpIsRegex: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsRegex).toInt()
          _tmpIsRegex = _tmp_3 != 0
          val _tmpTimeoutMillisecond: Long
          _tmpTimeoutMillisecond = _stmt.getLong(_columnIndexOfTimeoutMillisecond)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item =
              ReplaceRule(_tmpId,_tmpName,_tmpGroup,_tmpPattern,_tmpReplacement,_tmpScope,_tmpScopeTitle,_tmpScopeContent,_tmpExcludeScope,_tmpIsEnabled,_tmpIsRegex,_tmpTimeoutMillisecond,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts disabled rules as total rows minus the sum of isEnabled. This relies on isEnabled being
   * stored as 0 or 1, which the adapters ensure. For example, 10 rows with 7 enabled give 10 - 7 =
   * 3.
   */
  private fun _privateGetSummary(): Int {
    val _sql: String = "SELECT COUNT(*) - SUM(isEnabled) FROM replace_rules"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // The aggregate query returns one row, so the else branch applies only if no row comes
        // back.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isEnabled on every row at once, since the UPDATE has no WHERE clause. It runs in a write
   * transaction, and any flow watching `replace_rules` re-emits afterwards.
   */
  public override fun enableAll(enable: Boolean) {
    val _sql: String = "UPDATE replace_rules SET isEnabled = ?"
    performBlocking(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Boolean is stored the same way as in the adapters: 1 for true and 0 for false.
        val _tmp: Int = if (enable) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // A single step() runs the UPDATE; it returns no rows, so its result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that this DAO needs no type converters. Every column is mapped inline as text, integer
   * or a boolean stored as an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
