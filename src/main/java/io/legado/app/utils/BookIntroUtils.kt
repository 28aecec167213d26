package io.legado.app.utils

object BookIntroUtils {

    /**
     * The intro as shown in lists: each line trimmed, blank lines dropped. Null when nothing is
     * left.
     */
    fun listIntro(intro: String?): String? {
        if (intro.isNullOrBlank()) return null
        return intro.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("\n")
            .ifEmpty { null }
    }
}
