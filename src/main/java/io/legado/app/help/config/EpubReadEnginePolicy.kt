/*
 * Reduces a stored EPUB read engine setting to TEXT or CORE, so null or any other value becomes
 * CORE.
 */
package io.legado.app.help.config

object EpubReadEnginePolicy {
    const val TEXT = "text"
    const val CORE = "core"
    const val DEFAULT = CORE

    fun normalize(value: String?): String {
        return if (value == TEXT) TEXT else CORE
    }

    fun usesCore(value: String?): Boolean {
        return normalize(value) == CORE
    }
}
