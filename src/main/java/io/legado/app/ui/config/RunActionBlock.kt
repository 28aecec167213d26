/*
 * Holds a suspend lambda and runs it on invoke, nothing more.
 */
package io.legado.app.ui.config

/**
 * 包装待执行的挂起操作。
 */
internal class RunActionBlock(
    private val block: suspend () -> Unit,
) {
    suspend operator fun invoke() {
        block()
    }

}
