package io.legado.app.ui.video

import com.bumptech.glide.Glide
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import splitties.init.appCtx

/** Warms the image cache with the covers of freshly listed books, so their cards show at once. */
object VideoBookPreloader {

    fun preloadSearchBooks(scope: CoroutineScope, books: List<SearchBook>) {
        val covers = books.mapNotNull { it.coverUrl?.takeIf(String::isNotBlank) }.distinct()
        if (covers.isEmpty()) return
        scope.launch(Dispatchers.Main) {
            covers.forEach { Glide.with(appCtx).load(it).preload() }
        }
    }
}
