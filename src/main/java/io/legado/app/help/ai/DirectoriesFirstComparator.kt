/*
 * Orders directories before files; isDirectory is negated because false sorts before true.
 */
package io.legado.app.help.ai

import java.io.File
import kotlin.comparisons.compareValues

class DirectoriesFirstComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        return compareValues(!a.isDirectory, !b.isDirectory)
    }
}
