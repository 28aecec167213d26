/*
 * Implements BookDao on a RoomDatabase. Full Book rows go through one binder and one name-based
 * converter that both follow COLUMNS, while the narrow queries read their few columns by position.
 * A single Converters instance turns readConfig to and from text for binding, for full reads and
 * for the update-info query. Writes run in performBlocking with a writable transaction, and the
 * two Flows come from createFlow, which reruns their query whenever the books table changes.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.Book.Converters
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

class BookDao_Impl(
  private val __db: RoomDatabase,
) : BookDao {

  /**
   * Used by __bindBook, __entityStatementConverter_Book and getUpdateInfo, so all three share one
   * readConfig text format.
   */
  private val converters: Converters = Converters()

  private val __insertAdapterOfBook: EntityInsertAdapter<Book> = object : EntityInsertAdapter<Book>() {
    // One placeholder per column of COLUMNS, 33 in all; a book whose bookUrl is already stored
    // replaces that row.
    override fun createQuery(): String = "INSERT OR REPLACE INTO `books` ($COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: Book) = __bindBook(statement, entity)
  }

  private val __updateAdapterOfBook: EntityDeleteOrUpdateAdapter<Book> = object : EntityDeleteOrUpdateAdapter<Book>() {
    // SET binds COLUMNS at positions 1 to 33 and the WHERE bookUrl at 34; bookUrl is also set to
    // its own value, so an update never moves a book to another URL.
    override fun createQuery(): String = "UPDATE OR ABORT `books` SET " +
        COLUMNS.split(',').joinToString(",") { "$it = ?" } + " WHERE `bookUrl` = ?"

    override fun bind(statement: SQLiteStatement, entity: Book) {
      __bindBook(statement, entity)
      statement.bindText(34, entity.bookUrl)
    }
  }

  private val __deleteAdapterOfBook: EntityDeleteOrUpdateAdapter<Book> = object : EntityDeleteOrUpdateAdapter<Book>() {
    // Deletes by bookUrl alone; the entity's other fields are ignored.
    override fun createQuery(): String = "DELETE FROM `books` WHERE `bookUrl` = ?"

    override fun bind(statement: SQLiteStatement, entity: Book) {
      statement.bindText(1, entity.bookUrl)
    }
  }

  /**
   * Returns null when no book has this URL.
   */
  override fun getBook(bookUrl: String): Book? =
      __db.queryFirst("select * from books where bookUrl = ?", { bindText(1, bookUrl) }, ::__entityStatementConverter_Book)

  override fun getBook(name: String, author: String): Book? = __db.queryFirst(
    "select * from books where name = ? and author = ?",
    { bindText(1, name); bindText(2, author) },
    ::__entityStatementConverter_Book,
  )

  override fun getAll(): List<Book> = __db.queryList("select * from books", read = ::__entityStatementConverter_Book)

  /**
   * createFlow is called with inTransaction false and books as the watched table; each emission
   * reads and converts every row again.
   */
  override fun flowAll(): Flow<List<Book>> =
      createFlow(__db, false, arrayOf("books")) { _connection ->
        _connection.prepare("select * from books").use { _stmt ->
          val _result: MutableList<Book> = mutableListOf()
          while (_stmt.step()) {
            _result.add(__entityStatementConverter_Book(_stmt))
          }
          _result
        }
      }

  /** Columns are read by position, in the order of BookDao.SHELF_COLUMNS. */
  override fun flowShelfDisplay(): Flow<List<BookShelfDisplay>> =
      createFlow(__db, false, arrayOf("books")) { _connection ->
        _connection.prepare("select ${BookDao.SHELF_COLUMNS} from books").use { _stmt ->
          val _result: MutableList<BookShelfDisplay> = mutableListOf()
          // Positions follow SHELF_COLUMNS: for example, 11 is type, 12 is group, 21 is canUpdate,
          // read as true for any nonzero value, and 22 is order.
          while (_stmt.step()) {
            _result.add(
              BookShelfDisplay(
                _stmt.getText(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3),
                _stmt.getText(4), _stmt.getText(5), _stmt.getTextOrNull(6), _stmt.getTextOrNull(7),
                _stmt.getTextOrNull(8), _stmt.getTextOrNull(9), _stmt.getTextOrNull(10),
                _stmt.getLong(11).toInt(), _stmt.getLong(12), _stmt.getTextOrNull(13), _stmt.getLong(14),
                _stmt.getLong(15).toInt(), _stmt.getLong(16).toInt(), _stmt.getTextOrNull(17),
                _stmt.getLong(18).toInt(), _stmt.getLong(19).toInt(), _stmt.getLong(20),
                _stmt.getLong(21) != 0L, _stmt.getLong(22).toInt(),
              )
            )
          }
          _result
        }
      }

  /**
   * groupId is bound twice, once per placeholder. It acts as a bit mask: groupId 4 matches a book
   * with group 6 (bits 4 and 2) but not one with group 3, and any negative groupId returns every
   * book; results are sorted by name.
   */
  override fun tagInfos(groupId: Long): List<BookTagInfo> = __db.queryList(
    "select bookUrl, name, author, customTag from books where ? < 0 or (`group` & ?) != 0 order by name",
    { bindLong(1, groupId); bindLong(2, groupId) },
  ) { BookTagInfo(it.getText(0), it.getText(1), it.getText(2), it.getTextOrNull(3)) }

  override fun updateCustomTag(bookUrl: String, customTag: String?) =
      __db.execute("update books set customTag = ? where bookUrl = ?") {
        // A null customTag is bound as SQL NULL, which clears the tag.
        bindTextOrNull(1, customTag)
        bindText(2, bookUrl)
      }

  override fun getUpdateInfo(): List<BookUpdateInfo> =
      __db.queryList("select bookUrl, origin, type, totalChapterNum, durChapterIndex, readConfig from books") {
        // Positions follow the select list; readConfig may be NULL, and it is handed to the
        // converter as null.
        BookUpdateInfo(
          it.getText(0),
          it.getText(1),
          it.getLong(2).toInt(),
          it.getLong(3).toInt(),
          it.getLong(4).toInt(),
          converters.stringToReadConfig(it.getTextOrNull(5)),
        )
      }

  /**
   * INSERT OR REPLACE runs inside one writable transaction, so a batch of books is stored
   * together.
   */
  override fun insert(vararg book: Book): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfBook.insert(_connection, book)
  }

  /**
   * Each book is updated by its bookUrl in the same transaction; the row count from handleMultiple
   * is discarded.
   */
  override fun update(vararg book: Book): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfBook.handleMultiple(_connection, book)
    Unit
  }

  override fun delete(vararg book: Book): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfBook.handleMultiple(_connection, book)
    Unit
  }

  /**
   * The interface's body runs inside one write transaction, so the delete and the insert land
   * together or not at all.
   */
  override fun replace(oldBook: Book, newBook: Book): Unit = performBlocking(__db, false, true) { _ ->
    super@BookDao_Impl.replace(oldBook, newBook)
  }

  /** Binds the 33 columns at 1 to 33, in the order of COLUMNS. */
  private fun __bindBook(statement: SQLiteStatement, entity: Book) {
    statement.bindText(1, entity.bookUrl)
    statement.bindText(2, entity.tocUrl)
    statement.bindText(3, entity.origin)
    statement.bindText(4, entity.originName)
    statement.bindText(5, entity.name)
    statement.bindText(6, entity.author)
    statement.bindTextOrNull(7, entity.kind)
    statement.bindTextOrNull(8, entity.customTag)
    statement.bindTextOrNull(9, entity.coverUrl)
    statement.bindTextOrNull(10, entity.customCoverUrl)
    statement.bindTextOrNull(11, entity.intro)
    statement.bindTextOrNull(12, entity.customIntro)
    statement.bindTextOrNull(13, entity.charset)
    statement.bindLong(14, entity.type.toLong())
    statement.bindLong(15, entity.group)
    statement.bindTextOrNull(16, entity.latestChapterTitle)
    statement.bindLong(17, entity.latestChapterTime)
    statement.bindLong(18, entity.lastCheckTime)
    statement.bindLong(19, entity.lastCheckCount.toLong())
    statement.bindLong(20, entity.totalChapterNum.toLong())
    statement.bindTextOrNull(21, entity.durChapterTitle)
    statement.bindLong(22, entity.durChapterIndex.toLong())
    statement.bindLong(23, entity.durVolumeIndex.toLong())
    statement.bindLong(24, entity.chapterInVolumeIndex.toLong())
    statement.bindLong(25, entity.durChapterPos.toLong())
    statement.bindLong(26, entity.durChapterTime)
    statement.bindTextOrNull(27, entity.wordCount)
    // canUpdate is stored as 1 or 0.
    statement.bindLong(28, if (entity.canUpdate) 1L else 0L)
    statement.bindLong(29, entity.order.toLong())
    statement.bindLong(30, entity.originOrder.toLong())
    statement.bindTextOrNull(31, entity.variable)
    // readConfig is stored as whatever text Converters produces for it, or as NULL when that text
    // is null.
    statement.bindTextOrNull(32, converters.readConfigToString(entity.readConfig))
    statement.bindLong(33, entity.syncTime)
  }

  /**
   * Reads by column name through small helpers: int narrows a Long, canUpdate is true for any
   * nonzero value, and readConfig goes back through the same Converters instance.
   */
  private fun __entityStatementConverter_Book(statement: SQLiteStatement): Book {
    fun text(name: String): String = statement.getText(getColumnIndexOrThrow(statement, name))
    fun textOrNull(name: String): String? = statement.getTextOrNull(getColumnIndexOrThrow(statement, name))
    fun long(name: String): Long = statement.getLong(getColumnIndexOrThrow(statement, name))
    fun int(name: String): Int = long(name).toInt()
    return Book(
      text("bookUrl"), text("tocUrl"), text("origin"), text("originName"), text("name"),
      text("author"), textOrNull("kind"), textOrNull("customTag"), textOrNull("coverUrl"),
      textOrNull("customCoverUrl"), textOrNull("intro"), textOrNull("customIntro"),
      textOrNull("charset"), int("type"), long("group"), textOrNull("latestChapterTitle"),
      long("latestChapterTime"), long("lastCheckTime"), int("lastCheckCount"),
      int("totalChapterNum"), textOrNull("durChapterTitle"), int("durChapterIndex"),
      int("durVolumeIndex"), int("chapterInVolumeIndex"), int("durChapterPos"),
      long("durChapterTime"), textOrNull("wordCount"), long("canUpdate") != 0L, int("order"),
      int("originOrder"), textOrNull("variable"),
      converters.stringToReadConfig(textOrNull("readConfig")), long("syncTime"),
    )
  }

  /**
   * COLUMNS fixes the order used by the SQL of both adapters and by the positions in __bindBook,
   * so all three must change together.
   */
  companion object {
    private const val COLUMNS: String = "`bookUrl`,`tocUrl`,`origin`,`originName`,`name`,`author`,`kind`,`customTag`,`coverUrl`,`customCoverUrl`,`intro`,`customIntro`,`charset`,`type`,`group`,`latestChapterTitle`,`latestChapterTime`,`lastCheckTime`,`lastCheckCount`,`totalChapterNum`,`durChapterTitle`,`durChapterIndex`,`durVolumeIndex`,`chapterInVolumeIndex`,`durChapterPos`,`durChapterTime`,`wordCount`,`canUpdate`,`order`,`originOrder`,`variable`,`readConfig`,`syncTime`"

    /** Converters is created here directly, so none has to be supplied from outside. */
    fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
