/*
 * Wraps the fragment as a callback; each invoke opens showContextCompressionDialog on it.
 */
package io.legado.app.ui.config

internal class ShowContextCompressionDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showContextCompressionDialog()
    }
}
