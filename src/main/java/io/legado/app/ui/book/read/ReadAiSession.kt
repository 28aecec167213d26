package io.legado.app.ui.book.read

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/** One message of a reader's AI chat; an answer keeps its status lines and thinking. */
data class ReadAiMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: String = "user",
    var content: String = "",
    var reasoning: String = "",
    val statuses: MutableList<String> = mutableListOf(),
    var error: Boolean = false,
)

/**
 * A chat of the reader's AI assistant about one book ([bookUrl]), asked at [chapterTitle]. The
 * sessions of all books are kept in filesDir/read_ai_sessions.json.
 */
data class ReadAiSession(
    val id: String = UUID.randomUUID().toString(),
    val bookUrl: String = "",
    var title: String = "",
    var chapterTitle: String = "",
    var updatedAt: Long = System.currentTimeMillis(),
    val messages: MutableList<ReadAiMessage> = mutableListOf(),
) {
    companion object {
        private val file get() = File(appCtx.filesDir, "read_ai_sessions.json")

        private fun all(): MutableList<ReadAiSession> {
            val text = file.takeIf { it.exists() }?.readText() ?: return mutableListOf()
            return GSON.fromJsonObject<MutableList<ReadAiSession>>(text).getOrElse {
                // keep the unreadable file aside instead of writing over it
                file.renameTo(File(appCtx.filesDir, "read_ai_sessions.json.bak"))
                mutableListOf()
            }
        }

        private fun write(list: List<ReadAiSession>) = file.writeText(GSON.toJson(list))

        /** The book's sessions, latest first. */
        @Synchronized
        fun ofBook(bookUrl: String): List<ReadAiSession> =
            all().filter { it.bookUrl == bookUrl }.sortedByDescending { it.updatedAt }

        @Synchronized
        fun save(session: ReadAiSession) {
            val list = all()
            val i = list.indexOfFirst { it.id == session.id }
            if (i >= 0) list[i] = session else list.add(session)
            write(list)
        }

        @Synchronized
        fun delete(id: String) = write(all().filter { it.id != id })

        @Synchronized
        fun clear(bookUrl: String) = write(all().filter { it.bookUrl != bookUrl })
    }
}
