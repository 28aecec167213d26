package io.legado.app.ui.association

import io.legado.app.help.config.AppConfig
import io.legado.app.utils.readBytesLimited
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Online imports may not reach the device's own or its local network (loopback, private,
 * link-local, carrier-grade NAT, unique-local IPv6) unless the setting allows it.
 */
object OnlineImportUrlPolicy {

    /**
     * True when [addresses] of [host] hold a private-network address that [allowPrivate] lets
     * through; without [allowPrivate] such an address refuses the host.
     */
    fun validateAddresses(host: String, addresses: List<InetAddress>, allowPrivate: Boolean): Boolean {
        val private = addresses.any { it.isPrivateNetwork() }
        if (private && !allowPrivate) throw UnknownHostException("拒绝访问内网地址：$host")
        return private
    }

    private fun InetAddress.isPrivateNetwork(): Boolean {
        val b = address
        return isLoopbackAddress || isSiteLocalAddress || isLinkLocalAddress || isAnyLocalAddress ||
            isMulticastAddress ||
            (this is Inet6Address && (b[0].toInt() and 0xfe) == 0xfc) ||
            (b.size == 4 && b[0].toInt() and 0xff == 100 && (b[1].toInt() and 0xc0) == 64)
    }
}

/** The text of an online import at [url], fetched through the private-network guard. */
internal fun fetchImportText(url: String): String {
    val allowPrivate = AppConfig.importAllowPrivateNetwork
    val request = Request.Builder().url(url).build()
    val host = request.url.host
    // OkHttp connects to a literal IP without asking the Dns, so the literal is checked here.
    if (host.none { it.isLetter() } || host.contains(':')) {
        OnlineImportUrlPolicy.validateAddresses(host, listOf(InetAddress.getByName(host)), allowPrivate)
    }
    val client = OkHttpClient.Builder()
        .dns(GuardedImportDns(Dns.SYSTEM, allowPrivate, AtomicBoolean()))
        .addNetworkInterceptor { chain ->
            // Each redirect hop to a literal IP is checked the same way before its request is sent.
            val hopHost = chain.request().url.host
            if (hopHost.none { it.isLetter() } || hopHost.contains(':')) {
                OnlineImportUrlPolicy.validateAddresses(hopHost, listOf(InetAddress.getByName(hopHost)), allowPrivate)
            }
            chain.proceed(chain.request())
        }
        .build()
    return client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}: $url")
        response.body.readLimitedImportText(16L * 1024 * 1024)
    }
}

/** The body as text, in its declared charset (UTF-8 by default); longer than [maxBytes] throws. */
fun ResponseBody.readLimitedImportText(maxBytes: Long): String {
    val charset = contentType()?.charset() ?: Charsets.UTF_8
    return String(byteStream().readBytesLimited(maxBytes), charset)
}
