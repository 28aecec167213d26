package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.legado.app.data.appDb
import io.legado.app.data.dao.BookShelfDisplay
import java.time.LocalDate

/**
 * A book on the shelf (or one being read without it). The constructor order is the column order
 * that the DAO code passes positionally.
 */
@Entity(tableName = "books")
@TypeConverters(Book.Converters::class)
data class Book(
    @PrimaryKey
    var bookUrl: String = "",
    var tocUrl: String = "",
    var origin: String = "",
    var originName: String = "",
    var name: String = "",
    var author: String = "",
    var kind: String? = null,
    var customTag: String? = null,
    var coverUrl: String? = null,
    var customCoverUrl: String? = null,
    var intro: String? = null,
    var customIntro: String? = null,
    var charset: String? = null,
    var type: Int = 0,
    var group: Long = 0,
    var latestChapterTitle: String? = null,
    var latestChapterTime: Long = 0,
    var lastCheckTime: Long = 0,
    var lastCheckCount: Int = 0,
    var totalChapterNum: Int = 0,
    var durChapterTitle: String? = null,
    var durChapterIndex: Int = 0,
    var durVolumeIndex: Int = 0,
    var chapterInVolumeIndex: Int = 0,
    var durChapterPos: Int = 0,
    var durChapterTime: Long = 0,
    var wordCount: String? = null,
    var canUpdate: Boolean = true,
    var order: Int = 0,
    var originOrder: Int = 0,
    var variable: String? = null,
    var readConfig: ReadConfig? = null,
    var syncTime: Long = 0,
) {

    /**
     * Hands the reading place and the shelf settings over to [newBook] of another source: the
     * chapter of the same title nearest to the current index in [toc] (else the same index).
     */
    fun migrateTo(newBook: Book, toc: List<BookChapter>): Book {
        val index = toc.filter { it.title == durChapterTitle }
            .minByOrNull { kotlin.math.abs(it.index - durChapterIndex) }?.index
            ?: durChapterIndex.coerceIn(0, (toc.size - 1).coerceAtLeast(0))
        newBook.durChapterIndex = index
        newBook.durChapterTitle = toc.getOrNull(index)?.title ?: durChapterTitle
        newBook.durChapterPos = durChapterPos
        newBook.durChapterTime = durChapterTime
        newBook.totalChapterNum = toc.size
        newBook.group = group
        newBook.order = order
        newBook.customCoverUrl = customCoverUrl
        newBook.customIntro = customIntro
        newBook.customTag = customTag
        newBook.canUpdate = canUpdate
        newBook.readConfig = readConfig
        return newBook
    }

    /** The variable the user set for the book (its variable dialog), kept under "custom" in [variable]. */
    var customVariable: String?
        get() = variable?.let { runCatching { org.json.JSONObject(it) }.getOrNull() }?.optString("custom")?.takeIf { it.isNotEmpty() }
        set(value) {
            val map = variable?.let { runCatching { org.json.JSONObject(it) }.getOrNull() } ?: org.json.JSONObject()
            variable = (if (value == null) map.apply { remove("custom") } else map.put("custom", value)).toString()
        }

    /** Removes the book and its chapters from the database. */
    fun delete() {
        appDb.bookDao.delete(this)
        appDb.bookChapterDao.delByBook(bookUrl)
    }

    fun toShelfDisplay() = BookShelfDisplay(
        bookUrl, tocUrl, origin, originName, name, author, kind, coverUrl, customCoverUrl, intro,
        customIntro, type, group, latestChapterTitle, latestChapterTime, lastCheckCount,
        totalChapterNum, durChapterTitle, durChapterIndex, durChapterPos, durChapterTime,
        canUpdate, order
    )

    /**
     * Per-book reading settings, kept as JSON in the readConfig column. With readSimulating on,
     * the book pretends to gain dailyChapters chapters a day from startChapter on startDate.
     */
    data class ReadConfig(
        var readSimulating: Boolean = false,
        var startDate: LocalDate? = null,
        var startChapter: Int? = null,
        var dailyChapters: Int = 0,
    )

    class Converters {

        @TypeConverter
        fun readConfigToString(config: ReadConfig?): String? = config?.let { gson.toJson(it) }

        @TypeConverter
        fun stringToReadConfig(json: String?): ReadConfig? =
            json?.let { gson.fromJson(it, ReadConfig::class.java) }

        private companion object {
            /** LocalDate is written as its ISO text, e.g. "2024-05-01". */
            val gson: Gson = GsonBuilder()
                .registerTypeAdapter(LocalDate::class.java, object : TypeAdapter<LocalDate>() {
                    override fun write(out: JsonWriter, value: LocalDate?) {
                        out.value(value?.toString())
                    }

                    override fun read(reader: JsonReader): LocalDate? = reader.nextString()
                        ?.let { LocalDate.parse(it) }
                }.nullSafe())
                .create()
        }
    }
}
