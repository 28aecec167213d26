/*
 * Pairs a device id with its secret bytes.
 */
package io.legado.app.service.relay

data class RelayIdentity(val deviceId: String, val secret: ByteArray)
