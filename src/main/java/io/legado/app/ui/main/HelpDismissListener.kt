/*
 * Resumes the waiting coroutine with null when the dialog is dismissed, so the caller continues
 * after the dialog closes.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class HelpDismissListener(
    private val block: CancellableContinuation<Any?>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        block.resume(null)
    }
}
