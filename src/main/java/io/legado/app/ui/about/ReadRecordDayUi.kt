/*
 * Holds the three display strings for one day's reading record entry.
 */
package io.legado.app.ui.about

data class ReadRecordDayUi(
    val title: String,
    val subtitle: String,
    val readTime: String
)
