/*
 * Runs book source actions for the explore screen. Each one hands the work to execute and
 * identifies the source only by its bookSourceUrl, so the other BookSourcePart fields go unused.
 */
package io.legado.app.ui.main.explore

import android.app.Application

import io.legado.app.base.BaseViewModel
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSourcePart

class ExploreViewModel(application: Application) : BaseViewModel(application) {

    fun topSource(bookSource: BookSourcePart) {
        execute {
            appDb.bookSourceDao.topSource(bookSource.bookSourceUrl)
        }
    }

    fun deleteSource(source: BookSourcePart) {
        execute {
            appDb.bookSourceDao.delete(source.bookSourceUrl)
        }
    }

}
