/*
 * Defines two byte-size limits for bubble import packages: 32 MiB and 256 MiB.
 */
package io.legado.app.ui.association

object BubbleImportPolicy {

    const val SOFT_PACKAGE_BYTES = 32L * 1024 * 1024

    const val MAX_PACKAGE_BYTES = 256L * 1024 * 1024
}
