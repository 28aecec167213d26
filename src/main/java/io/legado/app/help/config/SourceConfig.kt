/*
 * Keeps per-source totals and per-book scores in the "SourceConfig" preferences; a book score
 * update shifts its source total, and removal drops every key prefixed by the origin.
 */
package io.legado.app.help.config

import androidx.core.content.edit
import splitties.init.appCtx

object SourceConfig {

    private val sp = appCtx.getSharedPreferences("SourceConfig", 0)

    fun setBookScore(origin: String, name: String, author: String, score: Int) {
        val editor = sp.edit()
        var s = score
        // Only the change is added: a book going from 1 to -1 moves the source total by -2.
        val scored = getBookScore(origin, name, author)
        if (scored != 0) {
            s -= scored
        }
        editor.putInt(origin, getSourceScore(origin) + s)
        editor.putInt("${origin}_${name}_${author}", score)
        editor.apply()
    }

    fun getBookScore(origin: String, name: String, author: String): Int {
        return sp.getInt("${origin}_${name}_${author}", 0)
    }

    fun getSourceScore(origin: String): Int {
        return sp.getInt(origin, 0)
    }

    fun removeSource(origin: String) {
        val keys = sp.all.filterKeys { it.startsWith(origin) }.keys
        sp.edit { keys.forEach { remove(it) } }
    }

}
