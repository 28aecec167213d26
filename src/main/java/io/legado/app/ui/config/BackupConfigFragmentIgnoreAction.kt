/*
 * Wraps a BackupConfigFragment as a no-argument function that calls backupIgnore.
 */
package io.legado.app.ui.config

internal class BackupConfigFragmentIgnoreAction(
    private val fragment: BackupConfigFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.backupIgnore()
    }
}
