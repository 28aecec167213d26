/*
 * Three Room adapters write SearchBook rows to the searchBooks table, and all of them key on
 * bookUrl: the insert replaces any row with the same bookUrl, the delete matches on it, and the
 * update overwrites every column of the matching row. Insert and update share bindSearchBook,
 * which fills placeholders 1 to 18. So the column lists in both SQL strings must keep the order of
 * its binds, or values land in the wrong columns.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.SearchBook

/**
 * A new search result replaces the cached one with the same bookUrl.
 */
class SearchBookInsertAdapter : EntityInsertAdapter<SearchBook>() {
  override fun createQuery(): String = "INSERT OR REPLACE INTO `searchBooks` (`bookUrl`,`origin`,`originName`,`type`,`name`,`author`,`kind`,`coverUrl`,`intro`,`wordCount`,`latestChapterTitle`,`tocUrl`,`time`,`variable`,`originOrder`,`chapterWordCountText`,`chapterWordCount`,`respondTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  override fun bind(statement: SQLiteStatement, entity: SearchBook) {
    bindSearchBook(statement, entity)
  }
}

class SearchBookDeleteAdapter : EntityDeleteOrUpdateAdapter<SearchBook>() {
  override fun createQuery(): String = "DELETE FROM `searchBooks` WHERE `bookUrl` = ?"

  override fun bind(statement: SQLiteStatement, entity: SearchBook) {
    statement.bindText(1, entity.bookUrl)
  }
}

class SearchBookUpdateAdapter : EntityDeleteOrUpdateAdapter<SearchBook>() {
  override fun createQuery(): String = "UPDATE OR ABORT `searchBooks` SET `bookUrl` = ?,`origin` = ?,`originName` = ?,`type` = ?,`name` = ?,`author` = ?,`kind` = ?,`coverUrl` = ?,`intro` = ?,`wordCount` = ?,`latestChapterTitle` = ?,`tocUrl` = ?,`time` = ?,`variable` = ?,`originOrder` = ?,`chapterWordCountText` = ?,`chapterWordCount` = ?,`respondTime` = ? WHERE `bookUrl` = ?"

  override fun bind(statement: SQLiteStatement, entity: SearchBook) {
    bindSearchBook(statement, entity)
    // The WHERE placeholder follows the 18 SET values, so it is 19. It gets the same bookUrl as
    // placeholder 1, so an update never moves a row to another key.
    statement.bindText(19, entity.bookUrl)
  }
}

/**
 * Binds the 18 columns at 1 to 18 in the column order of both statements above.
 */
private fun bindSearchBook(statement: SQLiteStatement, entity: SearchBook) {
  statement.bindText(1, entity.bookUrl)
  statement.bindText(2, entity.origin)
  statement.bindText(3, entity.originName)
  // Columns 4, 13, 15, 17 and 18 are bound as integers, and the Int fields are widened with
  // toLong.
  statement.bindLong(4, entity.type.toLong())
  statement.bindText(5, entity.name)
  statement.bindText(6, entity.author)
  // Nullable fields go through bindTextOrNull, so a null is stored as SQL NULL rather than as
  // text.
  statement.bindTextOrNull(7, entity.kind)
  statement.bindTextOrNull(8, entity.coverUrl)
  statement.bindTextOrNull(9, entity.intro)
  statement.bindTextOrNull(10, entity.wordCount)
  statement.bindTextOrNull(11, entity.latestChapterTitle)
  statement.bindText(12, entity.tocUrl)
  statement.bindLong(13, entity.time)
  statement.bindTextOrNull(14, entity.variable)
  statement.bindLong(15, entity.originOrder.toLong())
  statement.bindTextOrNull(16, entity.chapterWordCountText)
  statement.bindLong(17, entity.chapterWordCount.toLong())
  statement.bindLong(18, entity.respondTime.toLong())
}
