/*
 * Holds a config and entry now, and passes both to BubblePackageManager.addOrUpdate when invoked
 * later.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

internal class BubbleEditAction(
    private val next: BubblePackageManager.Config,
    private val entry: BubblePackageManager.Entry,
) {

    suspend operator fun invoke() {
        BubblePackageManager.addOrUpdate(next, entry)
    }
}
