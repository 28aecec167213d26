/*
 * Sets up the alert's two buttons and resumes the waiting coroutine with the user's choice. Agree
 * records acceptance in LocalConfig and yields true; refuse finishes the activity and yields
 * false.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import io.legado.app.R
import io.legado.app.help.config.LocalConfig
import io.legado.app.lib.dialogs.AlertBuilder
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PrivacyPolicyAlert(
    private val block: CancellableContinuation<Boolean>,
    private val activity: MainActivity,
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(R.string.agree) {
            // Set before resuming, so code after the suspension already sees it.
            LocalConfig.privacyPolicyOk = true
            block.resume(true)
        }

        alert.negativeButton(R.string.refuse) {
            activity.finish()
            block.resume(false)
        }
    }
}
