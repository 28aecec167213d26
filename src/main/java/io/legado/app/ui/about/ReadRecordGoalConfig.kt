/*
 * Goal settings: optional name and avatar, and a daily goal defaulting to 120 minutes.
 */
package io.legado.app.ui.about

data class ReadRecordGoalConfig(
    val userName: String? = null,
    val avatar: String? = null,
    val dailyGoalMinutes: Int = 120,
)
