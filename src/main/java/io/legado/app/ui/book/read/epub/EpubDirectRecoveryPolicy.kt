package io.legado.app.ui.book.read.epub

/** What to do when a WebView's renderer is gone. */
object EpubDirectRecoveryPolicy {

    /**
     * [retry]: render again in a fresh view; [requireBlankCurrent]: the shown view had nothing
     * visible, so the recovery must prove it painted before it counts as done.
     */
    data class Decision(val retry: Boolean, val requireBlankCurrent: Boolean)

    fun decide(
        rendererGone: Boolean,
        activationCandidateGone: Boolean,
        hasVisibleDocument: Boolean,
        destroyed: Boolean
    ): Decision {
        if (destroyed) return Decision(retry = false, requireBlankCurrent = false)
        return when {
            rendererGone -> Decision(retry = true, requireBlankCurrent = !hasVisibleDocument)
            activationCandidateGone -> Decision(retry = true, requireBlankCurrent = false)
            else -> Decision(retry = false, requireBlankCurrent = false)
        }
    }
}
