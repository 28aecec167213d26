/*
 * Adapts a fragment's formatDuring into a (Long) -> String function value.
 */
package io.legado.app.ui.main.readrecord

private class FormatDuringFunction(
    private val receiver: ReadRecordFragment,
) : (Long) -> String by receiver::formatDuring
