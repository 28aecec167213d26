/*
 * Stores newly loaded discover books in the search book table.
 */
package io.legado.app.ui.main.explore

import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.SearchBook

internal fun ExploreFragment.discoverBooksPostProcess(newBooks: ArrayList<SearchBook>) {
    // A failed insert is logged and swallowed, so callers never see the exception.
    runCatching {
        appDb.searchBookDao.insert(*newBooks.toTypedArray())
    }.onFailure {
        AppLog.put("发现页面搜索缓存写入失败", it)
    }
}
