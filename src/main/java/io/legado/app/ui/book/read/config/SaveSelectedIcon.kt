/*
 * Saves the icon picked at a URI through ReadMenuButtonIconHelper, passing the request's previous
 * icon path, and returns the helper's nullable string result.
 */
package io.legado.app.ui.book.read.config

import android.net.Uri
import io.legado.app.ui.book.read.ReadMenuButtonIconHelper

internal fun ReadMenuButtonManageActivity.saveSelectedIcon(
    uri: Uri,
    request: ReadMenuButtonManageActivity.IconRequest
): String? {
    return ReadMenuButtonIconHelper.saveIcon(
        this,
        uri,
        oldPath = request.oldPath()
    )
}
