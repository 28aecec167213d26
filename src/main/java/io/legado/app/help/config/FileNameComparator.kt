/*
 * Orders files by their plain name only, so parent directories never matter.
 */
package io.legado.app.help.config

import java.io.File

class FileNameComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.name, o2.name)
    }
}
