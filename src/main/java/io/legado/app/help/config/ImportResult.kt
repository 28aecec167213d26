/*
 * Counts imported items per category, each defaulting to zero, and total sums all five counts.
 */
package io.legado.app.help.config

data class ImportResult(
    val themeCount: Int = 0,
    val topBarCount: Int = 0,
    val navigationBarCount: Int = 0,
    val coverCollectionCount: Int = 0,
    val kitCount: Int = 0
) {
    val total: Int get() = themeCount + topBarCount + navigationBarCount + coverCollectionCount + kitCount
}
