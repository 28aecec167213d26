package io.legado.app.data.dao

import io.legado.app.data.entities.Book

/**
 * The columns of a book that a shelf item shows.
 */
data class BookShelfDisplay(
    val bookUrl: String,
    val tocUrl: String,
    val origin: String,
    val originName: String,
    val name: String,
    val author: String,
    val kind: String?,
    val coverUrl: String?,
    val customCoverUrl: String?,
    val intro: String?,
    val customIntro: String?,
    val type: Int,
    val group: Long,
    val latestChapterTitle: String?,
    val latestChapterTime: Long,
    val lastCheckCount: Int,
    val totalChapterNum: Int,
    val durChapterTitle: String?,
    val durChapterIndex: Int,
    val durChapterPos: Int,
    val durChapterTime: Long,
    val canUpdate: Boolean,
    val order: Int,
) {

    /** A Book holding only these columns, for code that takes books. */
    fun toMinimalBook() = Book(
        bookUrl = bookUrl, tocUrl = tocUrl, origin = origin, originName = originName,
        name = name, author = author, kind = kind, coverUrl = coverUrl,
        customCoverUrl = customCoverUrl, intro = intro, customIntro = customIntro, type = type,
        group = group, latestChapterTitle = latestChapterTitle,
        latestChapterTime = latestChapterTime, lastCheckCount = lastCheckCount,
        totalChapterNum = totalChapterNum, durChapterTitle = durChapterTitle,
        durChapterIndex = durChapterIndex, durChapterPos = durChapterPos,
        durChapterTime = durChapterTime, canUpdate = canUpdate, order = order
    )
}
