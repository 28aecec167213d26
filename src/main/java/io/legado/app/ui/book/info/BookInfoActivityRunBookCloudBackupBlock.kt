/*
 * Runs the suspending block in the caller's coroutine and returns its value.
 */
package io.legado.app.ui.book.info

import kotlinx.coroutines.CoroutineScope

private suspend fun <T> CoroutineScope.runBookCloudBackupBlock(block: suspend () -> T): T {
    return block()
}
