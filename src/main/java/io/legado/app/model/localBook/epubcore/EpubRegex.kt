/*
 * Compiles regular expressions so that a pattern the engine rejects yields a regex matching
 * nothing, rather than throwing to the caller.
 */
package io.legado.app.model.localBook.epubcore

import kotlin.text.Regex
import kotlin.text.RegexOption

object EpubRegex {

    fun compile(pattern: String): Regex =
        compile(pattern, emptySet())

    fun compile(pattern: String, option: RegexOption): Regex =
        compile(pattern, setOf(option))

    /**
     * Both other overloads delegate here, so callers get a usable Regex whether compilation fails
     * with a RuntimeException or a LinkageError.
     */
    fun compile(pattern: String, options: Set<RegexOption>): Regex =
        try {
            Regex(pattern, options)
        } catch (e: RuntimeException) {
            neverMatch()
        } catch (e: LinkageError) {
            neverMatch()
        }

    /** A negative lookahead on nothing fails at every position. */
    private fun neverMatch(): Regex {
        return Regex("(?!)")
    }
}
