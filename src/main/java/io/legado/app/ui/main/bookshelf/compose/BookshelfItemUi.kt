package io.legado.app.ui.main.bookshelf.compose

import io.legado.app.data.dao.BookShelfDisplay
import io.legado.app.data.entities.BookGroup

/**
 * One cell of the shelf: a book, or (at the root of style 2) a group shown as a folder, when
 * [folderGroupId] is set. Texts arrive ready to show; the "updated" label is worked out when the
 * item is built, which is why the shelf rebuilds its items every 30 seconds.
 */
data class BookshelfItemUi(
    val key: String,
    val folderGroupId: Long? = null,
    val bookUrl: String = "",
    val name: String,
    val author: String = "",
    val coverUrl: String? = null,
    val origin: String? = null,
    val intro: String? = null,
    val durChapterTitle: String? = null,
    val latestChapterTitle: String? = null,
    val lastUpdateText: String = "",
    val unreadCount: Int = 0,
    val updating: Boolean = false,
)

/**
 * The shelf's items for one group: at the root ([isRoot]) the groups come first as folders, then
 * the books, in the order given.
 */
fun buildBookshelfItems(
    bookGroups: List<BookGroup>,
    shelfDisplays: List<BookShelfDisplay>,
    isRoot: Boolean,
    groupId: Long,
    isUpdateCheck: (String) -> Boolean,
): List<BookshelfItemUi> {
    val now = System.currentTimeMillis()
    val folders = if (isRoot) bookGroups.map {
        BookshelfItemUi(key = "$groupId/group/${it.groupId}", folderGroupId = it.groupId, name = it.groupName)
    } else emptyList()
    return folders + shelfDisplays.map {
        BookshelfItemUi(
            key = "$groupId/${it.bookUrl}",
            bookUrl = it.bookUrl,
            name = it.name,
            author = it.author,
            coverUrl = it.customCoverUrl?.takeIf(String::isNotBlank) ?: it.coverUrl,
            origin = it.origin,
            intro = it.customIntro?.takeIf(String::isNotBlank) ?: it.intro,
            durChapterTitle = it.durChapterTitle,
            latestChapterTitle = it.latestChapterTitle,
            lastUpdateText = if (it.latestChapterTime > 0) timeAgo(now - it.latestChapterTime) else "",
            unreadCount = (it.totalChapterNum - it.durChapterIndex - 1).coerceAtLeast(0),
            updating = isUpdateCheck(it.bookUrl),
        )
    }
}

/** "刚刚", "N分钟前", "N小时前", "N天前". */
private fun timeAgo(millis: Long): String {
    val minutes = millis / 60_000
    return when {
        minutes < 1 -> "刚刚更新"
        minutes < 60 -> "${minutes}分钟前更新"
        minutes < 24 * 60 -> "${minutes / 60}小时前更新"
        else -> "${minutes / (24 * 60)}天前更新"
    }
}
