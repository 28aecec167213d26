/*
 * Does the same composition lookup and image preparation as upAdvancedTipLottie but discards the
 * result, returning quietly when the slot has no template or the JSON yields no composition.
 */
package io.legado.app.ui.book.read.page

import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.model.LottieCompositionCache

import io.legado.app.help.config.AdvancedTipConfig
import io.legado.app.help.config.AdvancedTipSlot

private suspend fun prewarmAdvancedTipComposition(
    slot: AdvancedTipSlot,
    key: String,
    pageView: PageView,
    requestedWidth: Int?,
    requestedHeight: Int?
) {
    val template = AdvancedTipConfig.rawDocument(slot) ?: return
    val composition = LottieCompositionCache.getInstance().get(key)
        ?: LottieCompositionFactory.fromJsonStringSync(template.json, key).value
        ?: return
    // Both sizes are clamped to at least 1, so a zero-size composition still gives usable native
    // dimensions, and a null requested size falls back to the native one.
    val nativeWidth = composition.bounds.width().coerceAtLeast(1)
    val nativeHeight = composition.bounds.height().coerceAtLeast(1)
    val resolver = pageView.LottieImageAssetResolver(
        requestedWidth = requestedWidth ?: nativeWidth,
        requestedHeight = requestedHeight ?: nativeHeight,
        nativeWidth = nativeWidth,
        nativeHeight = nativeHeight,
        generatedAssets = template.fallbackAssets
    )
    resolver.prepareCompositionImages(composition)
}
