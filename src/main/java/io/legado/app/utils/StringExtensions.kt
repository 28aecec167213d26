package io.legado.app.utils

import java.text.Collator
import java.util.Locale

private val chineseCollator: Collator by lazy { Collator.getInstance(Locale.CHINA) }

/**
 * Compares in Chinese collation order, so Chinese names sort by their reading.
 */
fun String.cnCompare(other: String): Int {
    return chineseCollator.compare(this, other)
}
