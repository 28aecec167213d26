/*
 * Passes a Long duration straight to formatDuring and returns its text.
 */
package io.legado.app.ui.about

private fun ReadRecordActivity.formatDuringLong(duration: Long): String {
    return formatDuring(duration)
}
