/*
 * Holds the display texts, optional avatar and progress percentage for the reading-goal card.
 */
package io.legado.app.ui.about

data class ReadRecordGoalUi(
    val userName: String,
    val avatar: String?,
    val todayText: String,
    val totalText: String,
    val booksText: String,
    val progressText: String,
    val progressPercent: Int,
)
