/*
 * Meters bytes by credit: grant queues grants on a channel, capping outstanding credit at 524,288
 * bytes; take suspends until credit arrives and returns at most maxBytes.
 */
package io.legado.app.service.relay

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeout

class RelayCreditWindow {
    private var available = 0
    private var outstanding = 0
    private val grants = Channel<Int>(16)
    private val lock = Any()

    fun grant(bytes: Int): Boolean {
        if (bytes !in 1..524_288) return false
        synchronized(lock) {
            if (outstanding + bytes > 524_288) return false
            // Send first so a rejected capacity-16 grant cannot leave phantom credit.
            if (!grants.trySend(bytes).isSuccess) return false
            outstanding += bytes
        }
        return true
    }

    suspend fun take(maxBytes: Int): Int {
        // Each wait for a grant times out after 60 seconds with a TimeoutCancellationException.
        while (available <= 0) available += withTimeout(60_000) { grants.receive() }
        // With 1000 available and maxBytes 300, this returns 300 and keeps 700 for the next take.
        val used = minOf(maxBytes, available)
        available -= used
        synchronized(lock) { outstanding -= used }
        return used
    }

    fun close(): Boolean = grants.close()
}
