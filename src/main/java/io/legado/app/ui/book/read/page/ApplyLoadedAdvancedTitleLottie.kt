/*
 * Finishes one slot's advanced title image-preparation job and hands the composition on to the
 * page view. The result is dropped without notice when a newer job now holds the slot's entry in
 * advancedTitleImagePrepareJobs, or when the request gate rejects the token. A failed preparation
 * is only logged, and the title still renders without its images.
 */
package io.legado.app.ui.book.read.page

import com.airbnb.lottie.LottieComposition

import io.legado.app.constant.AppLog
import io.legado.app.help.coroutine.Coroutine

internal suspend fun applyLoadedAdvancedTitleLottie(
    pageView: PageView,
    slot: AdvancedTitleSlot,
    prepareJob: Coroutine<Boolean>?,
    token: AdvancedTitleRequestToken,
    composition: LottieComposition,
    config: PageView.AdvancedTitleRenderConfig,
    prepared: Boolean
) {
    val currentJob = pageView.advancedTitleImagePrepareJobs[slot.ordinal]
    val job = prepareJob
        ?: throw UninitializedPropertyAccessException("lateinit property prepareJob has not been initialized")
    // A newer image preparation job has replaced this one
    if (currentJob !== job
    ) {
        return
    }
    pageView.advancedTitleImagePrepareJobs[slot.ordinal] = null
    if (!pageView.advancedTitleRequestGate.accepts(token)) {
        return
    }
    if (!prepared) {
        AppLog.put("PageView advanced title images unavailable, rendering without them: $slot")
    }
    pageView.commitOrDeferAdvancedTitleComposition(
        token = token,
        composition = composition,
        config = config
    )
}
