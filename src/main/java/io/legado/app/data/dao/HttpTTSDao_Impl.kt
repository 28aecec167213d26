/*
 * Implements HttpTTSDao on RoomDatabase helpers. Reads map rows through read, inserts go through
 * one replacing adapter in a transaction, and deletes run one statement per entry.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.HttpTTS

class HttpTTSDao_Impl(
  private val __db: RoomDatabase,
) : HttpTTSDao {

  override val all: List<HttpTTS>
    get() = __db.queryList("select * from httpTTS order by name") { read(it) }

  override fun get(id: Long): HttpTTS? =
    __db.queryFirst("select * from httpTTS where id = ?", { bindLong(1, id) }) { read(it) }

  override fun insert(vararg httpTTS: HttpTTS) = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, httpTTS)
  }

  /**
   * Only each entry's id is used, and every entry gets its own delete statement.
   */
  override fun delete(vararg httpTTS: HttpTTS) = httpTTS.forEach { tts ->
    __db.execute("delete from httpTTS where id = ?") { bindLong(1, tts.id) }
  }

  private val insertAdapter = object : EntityInsertAdapter<HttpTTS>() {
    override fun createQuery(): String =
      "INSERT OR REPLACE INTO `httpTTS` (`id`,`name`,`url`,`header`,`jsLib`,`enabledCookieJar`,`loginUrl`) VALUES (?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: HttpTTS) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.url)
      // Nullable fields bind NULL when absent. bindText returns Unit, so the elvis branch runs
      // only for a null field.
      entity.header?.let { statement.bindText(4, it) } ?: statement.bindNull(4)
      entity.jsLib?.let { statement.bindText(5, it) } ?: statement.bindNull(5)
      // enabledCookieJar has three states: null, or 1 and 0 for true and false.
      entity.enabledCookieJar?.let { statement.bindLong(6, if (it) 1L else 0L) } ?: statement.bindNull(6)
      entity.loginUrl?.let { statement.bindText(7, it) } ?: statement.bindNull(7)
    }
  }

  private fun read(it: SQLiteStatement): HttpTTS {
    // The index is fetched once because it is used twice. isNull is checked first so a NULL column
    // stays null instead of being read as false.
    val cookieJar = getColumnIndexOrThrow(it, "enabledCookieJar")
    return HttpTTS(
      it.getLong(getColumnIndexOrThrow(it, "id")),
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getText(getColumnIndexOrThrow(it, "url")),
      it.getTextOrNull(getColumnIndexOrThrow(it, "header")),
      it.getTextOrNull(getColumnIndexOrThrow(it, "jsLib")),
      if (it.isNull(cookieJar)) null else it.getLong(cookieJar) != 0L,
      it.getTextOrNull(getColumnIndexOrThrow(it, "loginUrl")),
    )
  }
}
