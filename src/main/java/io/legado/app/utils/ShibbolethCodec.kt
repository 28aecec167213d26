package io.legado.app.utils

import android.util.Base64
import java.net.URI

/**
 * A share code for a downloadable link: the link's type, its expiry (epoch ms, 0 = none) and the
 * https address, written as `type|expiry|host/path` in URL-safe Base64 without padding.
 */
object ShibbolethCodec {

    fun encode(url: String, type: String, expiryDate: Long = 0L): Result<String> = runCatching {
        val uri = URI(url.trim())
        require(uri.scheme.equals("https", true) && !uri.host.isNullOrBlank()) { "https only" }
        val plain = "$type|$expiryDate|${uri.rawSchemeSpecificPart.removePrefix("//")}"
        Base64.encodeToString(
            plain.toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
    }
}
