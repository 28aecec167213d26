/*
 * Orders files by name, using case-sensitive lexicographic string comparison.
 */
package io.legado.app.help.config

import java.io.File

/** 按文件名排序封面图文件 */
internal class ImportRedCoverGalleryComparator<T> : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
