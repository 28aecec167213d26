package io.legado.app.service

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.book.read.openReader
import io.legado.app.ui.book.read.shelveLocalBook
import io.legado.app.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import tts.TtsServer
import java.time.Duration

/** A local book [name] read aloud from the reader's menu through the TTS stand-in: [putBook] before a test, [clear] after it. */
class ReadAloudBook(name: String) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val tts = TtsServer(0).start()
    val book = Book(bookUrl = "local://$name.txt", origin = "local", name = name, author = "某人")
    var chapters = emptyList<BookChapter>()
    var service: ServiceController<HttpReadAloudService>? = null

    /** Empties the database and the reader, and shelves the book with one chapter 第N章 for each text. */
    fun putBook(vararg texts: String) {
        chapters = shelveLocalBook(book, *texts)
    }

    /** The stand-in's address that speaks the text, with [more] query parameters. */
    fun engineUrl(more: String = "") = "${tts.baseUrl()}/tts?text={{encodeURIComponent(speakText)}}$more"

    /** Stores engine 1 with [url] and reads aloud with it. */
    fun useEngine(url: String, engineName: String = "本机") {
        appDb.httpTTSDao.insert(HttpTTS(1L, engineName, url))
        AppConfig.ttsEngine = "1"
    }

    /** Opens the book and taps 朗读 in the reader's menu; the service gets the command it was sent. */
    fun startFromMenu(): ActivityController<ReadBookActivity> {
        val reader = openReader(book.bookUrl)
        reader.get().showActionMenu()
        reader.get().binding.readMenu.findViewById<TextView>(R.id.tv_read_aloud)!!.performClick()
        service = Robolectric.buildService(HttpReadAloudService::class.java, shadowOf(app).nextStartedService).create()
        service!!.startCommand(0, 1)
        return reader
    }

    /** Hands the service the commands that the app sent it, in order, once there is one. */
    fun deliver(startId: Int) {
        waitFor { shadowOf(app).peekNextStartedService() != null }
        while (shadowOf(app).peekNextStartedService() != null) {
            service!!.withIntent(shadowOf(app).nextStartedService).startCommand(0, startId)
        }
    }

    fun clear() {
        service?.destroy()
        tts.stop()
        AppConfig.ttsEngine = null
        clearReader()
    }
}

/** Lets time pass (the players play) until [done] holds, 30 s at least. */
fun playUntil(done: () -> Boolean) {
    repeat(3000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
