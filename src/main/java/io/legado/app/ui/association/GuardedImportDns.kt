/*
 * Wraps another OkHttp DNS resolver and returns its addresses unchanged, but first passes each
 * result to the address check and records a true outcome in a shared flag.
 */
package io.legado.app.ui.association

import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Dns

class GuardedImportDns(
    private val delegate: Dns,
    private val allowPrivateNetwork: Boolean,
    private val privateNetworkSeen: AtomicBoolean,
) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        return delegate.lookup(hostname).also { addresses ->
            if (OnlineImportUrlPolicy.validateAddresses(hostname, addresses, allowPrivateNetwork)) {
                // This code only sets the flag and never clears it, so it stays true after any
                // lookup whose check returns true.
                privateNetworkSeen.set(true)
            }
        }
    }
}
