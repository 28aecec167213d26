/*
 * Resolves a tip slot's Lottie composition and packages it with an image asset resolver for
 * rendering. It reuses the cached composition for nextKey or parses the slot template's JSON under
 * that key. It returns null when the slot has no template or parsing yields nothing.
 */
package io.legado.app.ui.book.read.page

import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.model.LottieCompositionCache

import io.legado.app.help.config.AdvancedTipConfig
import io.legado.app.help.config.AdvancedTipSlot

internal suspend fun upAdvancedTipLottie(
    slot: AdvancedTipSlot,
    nextKey: String,
    pageView: PageView,
    requestedWidth: Int?,
    requestedHeight: Int?
): PageView.PreparedAdvancedTipComposition? {
    val template = AdvancedTipConfig.rawDocument(slot) ?: return null
    val composition = LottieCompositionCache.getInstance().get(nextKey)
        ?: LottieCompositionFactory.fromJsonStringSync(template.json, nextKey).value
        ?: return null
    val nativeWidth = composition.bounds.width().coerceAtLeast(1)
    val nativeHeight = composition.bounds.height().coerceAtLeast(1)
    val resolver = pageView.LottieImageAssetResolver(
        requestedWidth = requestedWidth ?: nativeWidth,
        requestedHeight = requestedHeight ?: nativeHeight,
        nativeWidth = nativeWidth,
        nativeHeight = nativeHeight,
        generatedAssets = template.fallbackAssets
    )
    // Image preparation runs here, on the suspending path, before the composition and its resolver
    // are handed back.
    resolver.prepareCompositionImages(composition)
    return PageView.PreparedAdvancedTipComposition(
        composition = composition,
        imageAssetResolver = resolver
    )
}
