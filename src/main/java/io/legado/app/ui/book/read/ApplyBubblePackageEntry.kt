/*
 * Applies the given bubble package entry through BubblePackageManager, then clears ImageProvider
 * afterward.
 */
package io.legado.app.ui.book.read

import io.legado.app.help.config.BubblePackageManager
import io.legado.app.model.ImageProvider

internal fun applyBubblePackageEntry(
    entry: BubblePackageManager.Entry
) {
    BubblePackageManager.apply(entry)
    ImageProvider.clear()
}
