/*
 * Invokes the given suspending block directly in the caller's coroutine.
 */
package io.legado.app.ui.config

internal suspend fun runActionBlock(block: suspend () -> Unit) {
    block()
}
