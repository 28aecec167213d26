/*
 * Wraps the fragment as a no-argument function that opens its WebDAV account dialog.
 */
package io.legado.app.ui.config

internal class BackupConfigFragmentWebDavAccountAction(
    private val fragment: BackupConfigFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.showWebDavAccountDialog()
    }
}
