/*
 * Creates a direct link for a bubble package entry and then either shows it as a share code in a
 * dialog or shares it under the entry's config name. Any exception thrown while creating the link
 * is caught and its localized message is shown as a toast.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager
import io.legado.app.ui.association.showShibbolethDialog
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareZipDirectLinkAction(
    private val entry: BubblePackageManager.Entry,
    private val activity: BubbleManageActivity,
    /** Shows the link's share code (分享码) instead of sharing the link. */
    private val asCode: Boolean = false,
) {

    suspend operator fun invoke() {
        runCatching {
            // Link creation runs on the IO dispatcher; the UI calls below run back in the caller's
            // coroutine context.
            withContext(Dispatchers.IO) { createDirectLink(entry) }
        }.onSuccess { link ->
            if (asCode) activity.showShibbolethDialog(link, "bubble") else activity.share(link, entry.config.name)
        }.onFailure { err ->
            activity.toastOnUi(err.localizedMessage)
        }
    }
}
