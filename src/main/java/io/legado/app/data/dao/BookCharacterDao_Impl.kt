/*
 * Implements BookCharacterDao on a RoomDatabase. Inserts and updates share one binder that fills
 * the 16 columns of COLUMNS in order at positions 1 to 16, and the update adapter adds the id at
 * position 17 for its WHERE clause. Rows are read back by column name. Writes through the adapters
 * run in performBlocking with a writable transaction, while the plain deletes and queries go
 * straight to the database helpers.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.BookCharacter
import io.legado.app.data.entities.BookCharacterRelation

class BookCharacterDao_Impl(
  private val __db: RoomDatabase,
) : BookCharacterDao {

  /** An id of 0 becomes NULL, so SQLite picks the next id. */
  private val __insertAdapterOfBookCharacter: EntityInsertAdapter<BookCharacter> = object : EntityInsertAdapter<BookCharacter>() {
    // Sixteen placeholders, one per column of COLUMNS. For example, a character with id 0 gets a
    // fresh id, which insertCharacter returns; id 12 is kept as 12, and OR ABORT fails the insert
    // if 12 is already taken.
    override fun createQuery(): String = "INSERT OR ABORT INTO `book_characters` ($COLUMNS) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: BookCharacter) = __bindBookCharacter(statement, entity)
  }

  private val __updateAdapterOfBookCharacter: EntityDeleteOrUpdateAdapter<BookCharacter> = object : EntityDeleteOrUpdateAdapter<BookCharacter>() {
    // Splitting COLUMNS gives "`id` = ?,`bookUrl` = ?, …", so SET takes positions 1 to 16 and the
    // WHERE id takes position 17; id is also rewritten with its own value.
    override fun createQuery(): String = "UPDATE OR ABORT `book_characters` SET " +
        COLUMNS.split(',').joinToString(",") { "$it = ?" } + " WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: BookCharacter) {
      __bindBookCharacter(statement, entity)
      statement.bindLong(17, entity.id)
    }
  }

  override fun getCharacter(id: Long): BookCharacter? = __db.queryFirst(
    "select * from book_characters where id = ?", { bindLong(1, id) }, ::__entityStatementConverter_BookCharacter,
  )

  override fun getCharacter(bookKey: String, name: String): BookCharacter? = __db.queryFirst(
    "select * from book_characters where bookUrl = ? and name = ? limit 1",
    { bindText(1, bookKey); bindText(2, name) },
    ::__entityStatementConverter_BookCharacter,
  )

  override fun characters(bookKey: String): List<BookCharacter> = __db.queryList(
    "select * from book_characters where bookUrl = ? order by sortOrder, id",
    { bindText(1, bookKey) },
    ::__entityStatementConverter_BookCharacter,
  )

  /**
   * Reads the single result column by position; getIntOrNull yields null when the aggregate is
   * NULL.
   */
  override fun maxCharacterOrder(bookKey: String): Int? = __db.queryFirst(
    "select max(sortOrder) from book_characters where bookUrl = ?", { bindText(1, bookKey) },
  ) { it.getIntOrNull(0) }

  override fun insertCharacter(character: BookCharacter): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBookCharacter.insertAndReturnId(_connection, character)
  }

  override fun updateCharacter(character: BookCharacter): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfBookCharacter.handle(_connection, character)
    Unit
  }

  /**
   * Relation rows where this id is fromId or toId are removed first, then the character row
   * itself.
   */
  override fun deleteCharacter(id: Long) {
    __db.execute("delete from book_character_relations where fromId = ? or toId = ?") { bindLong(1, id); bindLong(2, id) }
    __db.execute("delete from book_characters where id = ?") { bindLong(1, id) }
  }

  /**
   * Rows are read by column name; strength is stored as an integer and narrowed to Int.
   */
  override fun relations(bookKey: String): List<BookCharacterRelation> = __db.queryList(
    "select * from book_character_relations where bookUrl = ?", { bindText(1, bookKey) },
  ) { statement ->
    fun long(name: String): Long = statement.getLong(getColumnIndexOrThrow(statement, name))
    BookCharacterRelation(
      long("id"), statement.getText(getColumnIndexOrThrow(statement, "bookUrl")), long("fromId"), long("toId"),
      statement.getText(getColumnIndexOrThrow(statement, "label")), long("strength").toInt(),
    )
  }

  /**
   * The binding order must match COLUMNS exactly, since both the insert and the update query are
   * built from it.
   */
  private fun __bindBookCharacter(statement: SQLiteStatement, entity: BookCharacter) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.bookUrl)
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.avatar)
    statement.bindText(5, entity.gender)
    statement.bindText(6, entity.identity)
    statement.bindText(7, entity.skills)
    statement.bindText(8, entity.attributes)
    statement.bindText(9, entity.appearance)
    statement.bindText(10, entity.personality)
    statement.bindText(11, entity.biography)
    statement.bindText(12, entity.speechRouteJson)
    statement.bindLong(13, entity.roleLevel.toLong())
    statement.bindLong(14, entity.sortOrder.toLong())
    statement.bindLong(15, entity.createdAt)
    statement.bindLong(16, entity.updatedAt)
  }

  /**
   * Every text column is read as a non-null String and every integer column as a Long, with
   * roleLevel and sortOrder narrowed to Int.
   */
  private fun __entityStatementConverter_BookCharacter(statement: SQLiteStatement): BookCharacter {
    fun text(name: String): String = statement.getText(getColumnIndexOrThrow(statement, name))
    fun long(name: String): Long = statement.getLong(getColumnIndexOrThrow(statement, name))
    return BookCharacter(
      long("id"), text("bookUrl"), text("name"), text("avatar"), text("gender"), text("identity"),
      text("skills"), text("attributes"), text("appearance"), text("personality"),
      text("biography"), text("speechRouteJson"), long("roleLevel").toInt(),
      long("sortOrder").toInt(), long("createdAt"), long("updatedAt"),
    )
  }

  companion object {
    private const val COLUMNS: String = "`id`,`bookUrl`,`name`,`avatar`,`gender`,`identity`,`skills`,`attributes`,`appearance`,`personality`,`biography`,`speechRouteJson`,`roleLevel`,`sortOrder`,`createdAt`,`updatedAt`"
  }
}
