package io.legado.app.service.relay

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RelayCreditWindowTest {

    @Test
    fun grantsAreCappedTakenInPartsAndTimeOut() = runTest {
        val window = RelayCreditWindow()
        assertFalse(window.grant(0))
        assertTrue(window.grant(400_000))
        // granted but untaken credit stays under 512 KiB
        assertFalse(window.grant(200_000))
        assertEquals(300_000, window.take(300_000))
        assertTrue(window.grant(200_000))
        assertEquals(100_000, window.take(300_000))
        assertEquals(200_000, window.take(300_000))
        // with no credit left a take waits a minute for a grant, then gives up
        val timeout = runCatching { window.take(1) }.exceptionOrNull()
        assertTrue(timeout is TimeoutCancellationException)
        assertTrue(window.close())
        assertFalse(window.grant(1))
    }
}
