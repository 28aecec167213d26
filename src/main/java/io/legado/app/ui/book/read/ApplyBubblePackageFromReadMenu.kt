/*
 * Applies a bubble package entry on the IO dispatcher for the reading screen, catching any
 * throwable. On success it posts an "upConfig" event carrying 5 and toasts success. On failure it
 * toasts the exception message, or the generic error string.
 */
package io.legado.app.ui.book.read

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReadBookActivity.applyBubblePackageFromReadMenu(
    entry: BubblePackageManager.Entry
) {
    runCatching {
        withContext(Dispatchers.IO) {
            applyBubblePackageEntry(entry)
        }
    }.onSuccess {
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(5))
        toastOnUi(R.string.success)
    }.onFailure {
        toastOnUi(it.localizedMessage ?: getString(R.string.error))
    }
}
