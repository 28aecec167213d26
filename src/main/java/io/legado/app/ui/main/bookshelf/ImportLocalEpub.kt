package io.legado.app.ui.main.bookshelf

import android.net.Uri
import android.provider.OpenableColumns
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import splitties.init.appCtx
import java.io.File

/** Copies the picked EPUB file into the app's books folder and keeps it on the shelf as a local book, named after the file. */
fun importLocalEpub(uri: Uri) {
    val name = appCtx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }?.substringAfterLast('/') ?: uri.lastPathSegment!!.substringAfterLast('/')
    val file = File(appCtx.filesDir, "books/$name").apply { parentFile!!.mkdirs() }
    appCtx.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    appDb.bookDao.insert(Book(bookUrl = file.path, origin = "loc_book", originName = name, name = file.nameWithoutExtension, type = BookType.local))
}
