package io.legado.app.ui.association

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonParser
import io.legado.app.base.BaseViewModel
import io.legado.app.utils.GSON

/**
 * Reads rules of type [T] from a URL (through the private-network guard) or from JSON text (one
 * rule or a list), pairs each with the stored rule it would replace, and stores the selected ones.
 * [successLiveData] gets the number read, [errorLiveData] the reason it failed.
 */
abstract class ImportRuleViewModel<T : Any>(
    application: Application,
    private val type: Class<T>,
) : BaseViewModel(application) {

    val errorLiveData = MutableLiveData<String>()
    val successLiveData = MutableLiveData<Int>()
    protected val items = arrayListOf<T>()
    protected val existing = arrayListOf<T?>()
    val selectStatus = arrayListOf<Boolean>()

    val isSelectAll: Boolean get() = selectStatus.all { it }
    val selectCount: Int get() = selectStatus.count { it }

    /** The stored rule that [rule] would replace, or null for a new one. */
    protected abstract fun findExisting(rule: T): T?

    /** Stores [rules], the selected ones. */
    protected abstract fun save(rules: List<T>)

    protected fun load(source: String) {
        execute {
            val text = source.trim().let { if (it.startsWith("http", true)) fetchImportText(it) else it }
            val json = JsonParser.parseString(text)
            val rules = (if (json.isJsonArray) json.asJsonArray.toList() else listOf(json))
                .map { GSON.fromJson(it, type) }
            items.clear(); existing.clear(); selectStatus.clear()
            rules.forEach { rule ->
                val stored = findExisting(rule)
                items += rule
                existing += stored
                // unchanged rules start unselected
                selectStatus += stored != rule
            }
            rules.size
        }.onSuccess { successLiveData.value = it }
            .onError { errorLiveData.value = it.localizedMessage ?: it.toString() }
    }

    fun importSelect(finally: () -> Unit) {
        execute { save(items.filterIndexed { i, _ -> selectStatus.getOrElse(i) { false } }) }
            .onSuccess { finally() }
            .onError {
                errorLiveData.value = it.localizedMessage ?: it.toString()
                finally()
            }
    }
}
