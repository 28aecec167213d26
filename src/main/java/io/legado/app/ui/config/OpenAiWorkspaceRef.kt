/*
 * Wraps the fragment as a no-argument callback; each invoke runs openAiWorkspace on it.
 */
package io.legado.app.ui.config

internal class OpenAiWorkspaceRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.openAiWorkspace()
    }
}
