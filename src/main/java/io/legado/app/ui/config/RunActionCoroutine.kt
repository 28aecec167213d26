/*
 * Runs a suspend action on the IO dispatcher and reports the result by toast. On success it
 * refreshes the active directory name and, if asked, notifies the reading page.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.utils.toastOnUi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程执行操作并提示结果，按需通知阅读页和刷新列表。
 */
internal class RunActionCoroutine(
    private val activity: BubbleManageActivity,
    private val refreshReading: Boolean,
    private val refreshPackages: Boolean,
    private val block: suspend () -> Unit
) {

    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess {
            activity.toastOnUi(R.string.success)
            activity.activeDirNameState.value = BubblePackageManager.activeDirName()
            if (refreshReading) {
                activity.notifyBubbleChanged()
            }
        }.onFailure {
            activity.toastOnUi(it.localizedMessage)
        }
        // This runs after either outcome, so a failed action still reloads the list when
        // refreshPackages is set.
        if (refreshPackages) activity.loadPackages()
    }
}
