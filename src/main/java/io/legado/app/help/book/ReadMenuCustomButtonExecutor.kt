package io.legado.app.help.book

import androidx.appcompat.app.AppCompatActivity
import com.script.SimpleBindings
import com.script.rhino.RhinoContext
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.ReadMenuCustomButton
import io.legado.app.help.JsExtensions
import io.legado.app.ui.login.SourceLoginJsExtensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context
import kotlin.coroutines.ContinuationInterceptor

/**
 * Runs the script of a custom read-menu button. It sees `book`, `chapter`, `title`, `content`
 * (the chapter's text) and, when the book has one, `source` with its jsLib; its return value is
 * what the reader shows.
 */
object ReadMenuCustomButtonExecutor {

    suspend fun execute(
        activity: AppCompatActivity,
        button: ReadMenuCustomButton,
        book: Book,
        chapter: BookChapter,
        content: String,
        source: BookSource?,
    ): Any? = withContext(Dispatchers.IO) {
        val put: SimpleBindings.() -> Unit = {
            put("book", book)
            put("chapter", chapter)
            put("title", chapter.title)
            put("content", content)
        }
        RhinoContext.install()
        // the script runs under this coroutine's job, so leaving the reader stops it
        val cx = Context.enter() as RhinoContext
        val previous = cx.coroutineContext
        cx.coroutineContext = coroutineContext.minusKey(ContinuationInterceptor)
        try {
            if (source != null) {
                source.evalJS(button.script) {
                    put()
                    put("java", SourceLoginJsExtensions(activity, source))
                }
            } else {
                RhinoContext.eval(button.script, SimpleBindings().apply {
                    put("java", JsExtensions(null))
                    put("source", null)
                    put()
                })
            }
        } finally {
            cx.coroutineContext = previous
            Context.exit()
        }
    }
}
