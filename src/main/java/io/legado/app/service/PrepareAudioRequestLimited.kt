/*
 * Runs prepareAudioRequest only while holding a global permit and a permit for the request's
 * engine, which caps both total and per-engine concurrency.
 */
package io.legado.app.service

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun HttpReadAloudService.prepareAudioRequestLimited(
    globalSemaphore: Semaphore,
    engineSemaphores: Map<String, Semaphore>,
    request: HttpReadAloudService.SpeakAudioRequest,
    pauseOnFailure: Boolean,
): Boolean {
    globalSemaphore.withPermit {
        // getValue throws when the engine key has no semaphore, and the global permit is still
        // released.
        engineSemaphores.getValue(engineLimitKey(request)).withPermit {
            // Both permits are released even on this early return.
            return prepareAudioRequest(request, pauseOnFailure)
        }
    }
}
