package io.legado.app.help

/**
 * The direct-link file host. [expiryDate] is the time (epoch ms) until which the host keeps the
 * last uploaded file; 0 when it named none.
 */
object DirectLinkUpload {

    @Volatile
    var expiryDate: Long = 0L
}
