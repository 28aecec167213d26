package io.legado.app.ui.association

import android.app.Application
import com.google.gson.JsonParser
import io.legado.app.R
import io.legado.app.base.BaseViewModel
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.exception.NoStackTraceException
import io.legado.app.utils.GSON

/**
 * Reads book sources from a URL or JSON text, compares each with the stored one (new, existing,
 * updated), and stores those chosen by the import options.
 */
class ImportBookSourceViewModel(application: Application) : BaseViewModel(application) {

    val sources = arrayListOf<BookSource>()
    val conflicts = arrayListOf<BookSourceImportConflict>()

    /** Loads [text] (an http(s) URL or the JSON of one source or a list of them). */
    suspend fun load(text: String) {
        val trimmed = text.trim()
        val json = if (trimmed.startsWith("http", true)) {
            fetchImportText(trimmed)
        } else trimmed
        val element = runCatching { JsonParser.parseString(json) }.getOrNull()
        val list = when {
            element == null -> null
            element.isJsonArray -> element.asJsonArray.map { GSON.fromJson(it, BookSource::class.java) }
            element.isJsonObject -> listOf(GSON.fromJson(element, BookSource::class.java))
            else -> null
        }?.filter { it.bookSourceUrl.isNotBlank() }
        if (list.isNullOrEmpty()) throw NoStackTraceException(context.getString(R.string.wrong_format))
        sources.clear()
        conflicts.clear()
        list.forEach { source ->
            sources += source
            val local = appDb.bookSourceDao.getBookSource(source.bookSourceUrl)
            val isUpdate = local != null && source.lastUpdateTime > local.lastUpdateTime
            conflicts += BookSourceImportConflict(
                localSource = local?.let {
                    BookSourcePart(it.bookSourceUrl, it.bookSourceName, it.bookSourceGroup, it.customOrder,
                        it.enabled, it.enabledExplore, !it.exploreUrl.isNullOrBlank())
                },
                selectedByDefault = local == null || isUpdate,
                isNew = local == null,
                isUpdate = isUpdate,
            )
        }
    }

    /**
     * Stores the sources whose [selected] flag is set. An existing source keeps its name, group or
     * enabled state when the options say so; [BookSourceImportOptions.groupName] is added to
     * (addGroup) or put in place of the group. New sources go after the stored ones.
     */
    fun importSelect(selected: List<Boolean>, options: BookSourceImportOptions): Int {
        var order = appDb.bookSourceDao.maxOrder
        val chosen = sources.filterIndexed { i, _ -> selected.getOrElse(i) { false } }.map { source ->
            val local = appDb.bookSourceDao.getBookSource(source.bookSourceUrl)
            source.copy().apply {
                if (local != null) {
                    if (options.keepName) bookSourceName = local.bookSourceName
                    if (options.keepGroup) bookSourceGroup = local.bookSourceGroup
                    if (options.keepEnable) {
                        enabled = local.enabled
                        enabledExplore = local.enabledExplore
                    }
                    customOrder = local.customOrder
                } else {
                    customOrder = ++order
                }
                val group = options.groupName?.trim()
                if (!group.isNullOrEmpty()) {
                    bookSourceGroup = if (options.addGroup) {
                        (bookSourceGroup.orEmpty().split(",").filter { it.isNotBlank() } + group).distinct().joinToString(",")
                    } else group
                }
            }
        }
        appDb.bookSourceDao.insert(*chosen.toTypedArray())
        return chosen.size
    }
}
