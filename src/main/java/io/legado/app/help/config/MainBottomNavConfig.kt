package io.legado.app.help.config

import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx

/**
 * The main screen's bottom-bar items: their order and which are shown. The bookshelf and the my
 * page are always shown (the settings must stay reachable).
 */
object MainBottomNavConfig {

    data class ItemState(val key: String, val visible: Boolean)

    class Spec(val key: String, val titleRes: Int, val iconRes: Int, val lockedVisible: Boolean)

    private const val KEY = "mainBottomNavItems"

    private val specs = listOf(
        Spec("bookshelf", R.string.bookshelf, R.drawable.ic_bottom_books, true),
        Spec("discovery", R.string.discovery, R.drawable.ic_bottom_explore, false),
        Spec("rss", R.string.rss, R.drawable.ic_bottom_rss_feed, false),
        Spec("readRecord", R.string.read_record, R.drawable.ic_bottom_read_record, false),
        Spec("my", R.string.my, R.drawable.ic_bottom_person, true),
    )

    fun spec(key: String): Spec? = specs.firstOrNull { it.key == key }

    /** The stored order (unknown keys dropped, new items appended), locked items shown. */
    fun items(): List<ItemState> {
        val stored = GSON.fromJsonObject<List<ItemState>>(
            PreferenceManager.getDefaultSharedPreferences(appCtx).getString(KEY, null)
        ).getOrNull().orEmpty().filter { spec(it.key) != null }.distinctBy { it.key }
        return (stored + specs.filter { s -> stored.none { it.key == s.key } }.map { ItemState(it.key, true) })
            .map { if (spec(it.key)!!.lockedVisible) it.copy(visible = true) else it }
    }

    fun save(items: List<ItemState>) {
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit { putString(KEY, GSON.toJson(items)) }
    }
}
