/*
 * Function object that resumes the waiting coroutine with null when it is invoked with the dialog,
 * so the caller goes on without a value.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LocalPasswordCancelHandler(
    private val block: CancellableContinuation<Any?>,
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        block.resume(null)
    }
}
