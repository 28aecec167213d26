/*
 * Holds nine values and, when invoked with a WebMetrics, passes them plus the metrics to
 * EpubDirectWebLayer.onPageBoundaryMetrics, returning its result.
 */
package io.legado.app.ui.book.read.epub

import kotlin.jvm.internal.Ref

class PageBoundaryMetricsCheck(
    @JvmField val `f$0`: Long,
    @JvmField val `f$1`: EpubDirectWebLayer,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: EpubDirectPageAnimationOverlay,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: EpubDirectWebLayer.ReaderWebView,
    @JvmField val `f$6`: Int,
    @JvmField val `f$7`: Ref.ObjectRef<*>,
    @JvmField val `f$8`: Int
) : (EpubDirectWebLayer.Companion.WebMetrics) -> Any? {

    override fun invoke(metrics: EpubDirectWebLayer.Companion.WebMetrics): Any? {
        // Unlike the forward and back checks, the Longs lead here and the ObjectRef comes eighth,
        // so this order must match this handler's parameters.
        return EpubDirectWebLayer.onPageBoundaryMetrics(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, metrics)
    }
}
