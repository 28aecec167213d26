/*
 * Holds seven values including a recovery snapshot overlay, and when given a WebMetrics hands them
 * all to EpubDirectWebLayer.onRecoveredPageMetrics.
 */
package io.legado.app.ui.book.read.epub

class RecoverySnapshotMetricsCheck(
    @JvmField val `f$0`: EpubDirectWebLayer,
    @JvmField val `f$1`: EpubDirectWebLayer.ReaderWebView,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: Long,
    @JvmField val `f$4`: Int,
    @JvmField val `f$5`: Int,
    @JvmField val `f$6`: EpubDirectRecoverySnapshotOverlay
) : (EpubDirectWebLayer.Companion.WebMetrics) -> Any? {

    override fun invoke(metrics: EpubDirectWebLayer.Companion.WebMetrics): Any? {
        // Unlike the page checks, the layer comes first here and no ObjectRef is passed.
        return EpubDirectWebLayer.onRecoveredPageMetrics(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, metrics)
    }
}
