package io.legado.app.ui.main.bookshelf.compose

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import splitties.init.appCtx
import java.io.File

/**
 * The last items each shelf page showed, kept in the cache dir, so the next start paints them
 * at once, before the database answers.
 */
object BookshelfSnapshotStore {

    private val gson = Gson()
    private val type = object : TypeToken<List<BookshelfItemUi>>() {}.type

    private fun file(key: String) =
        File(appCtx.cacheDir, "bookshelfSnapshot/${key.hashCode().toUInt()}.json")

    fun read(key: String): List<BookshelfItemUi>? = runCatching {
        file(key).takeIf { it.isFile }?.readText()?.let { gson.fromJson<List<BookshelfItemUi>>(it, type) }
    }.getOrNull()

    fun save(key: String, items: List<BookshelfItemUi>) {
        runCatching {
            file(key).apply { parentFile?.mkdirs() }.writeText(gson.toJson(items, type))
        }
    }
}
