package io.legado.app.help.book.library

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import io.legado.app.utils.GSON
import splitties.init.appCtx
import java.util.UUID

/** The library containers, kept as JSON in the preferences. */
object LibraryContainerManager {

    private const val KEY = "libraryContainers"

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    fun list(): List<LibraryContainerConfig> {
        val json = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching {
            GSON.fromJson<List<LibraryContainerConfig>>(json, object : TypeToken<List<LibraryContainerConfig>>() {}.type)
        }.getOrNull().orEmpty()
    }

    private fun save(list: List<LibraryContainerConfig>) = prefs.edit { putString(KEY, GSON.toJson(list)) }

    /** Adds [configs]; one with the id of a stored container replaces it, one without an id gets one. */
    fun import(configs: List<LibraryContainerConfig>) {
        val added = configs.map { if (it.id.isBlank()) it.copy(id = UUID.randomUUID().toString()) else it }
        save(list().filter { old -> added.none { it.id == old.id } } + added)
    }

    fun delete(id: String) = save(list().filter { it.id != id })

    fun updateUsage(id: String, usedBytes: Long) = save(list().map {
        if (it.id == id) it.copy(usedBytes = usedBytes, usageUpdatedAt = System.currentTimeMillis()) else it
    })
}
