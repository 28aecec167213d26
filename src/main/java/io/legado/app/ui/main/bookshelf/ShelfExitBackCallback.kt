package io.legado.app.ui.main.bookshelf

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import io.legado.app.R
import io.legado.app.lib.dialogs.alert
import io.legado.app.ui.book.ShelfExitRequestGate

/**
 * Back on the main screen asks before the app closes. The gate lets one question stand at a time:
 * more back presses while it is shown ask nothing, and closing it lets the next one ask again.
 */
class ShelfExitBackCallback(private val activity: AppCompatActivity) : OnBackPressedCallback(true) {

    private val gate = ShelfExitRequestGate()

    override fun handleOnBackPressed() {
        if (!gate.tryBegin()) return
        activity.alert(R.string.exit_app, R.string.exit_app_msg) {
            positiveButton(R.string.ok) { activity.finish() }
            negativeButton(R.string.cancel)
            onDismiss { gate.cancel() }
        }
    }
}
