/*
 * Resumes the continuation given at construction with null when the dialog closes, so a coroutine
 * suspended on it continues whichever way the dialog closed.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class UpdateLogDismissListener(
    private val block: CancellableContinuation<Any?>,
) : DialogInterface.OnDismissListener {
    /**
     * Any dismissal resumes the waiting coroutine with null.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        block.resume(null)
    }
}
