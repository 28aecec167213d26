/*
 * Exports one entry as a zip file, uploads it, and returns the uploader's result string.
 */
package io.legado.app.ui.config

import io.legado.app.help.DirectLinkUpload
import io.legado.app.help.config.BubblePackageManager

/**
 * 导出气泡包 zip 并上传，返回直链。
 */
internal class ShareZipDirectLinkCoroutine(
    private val entry: BubblePackageManager.Entry,
) {
    suspend operator fun invoke(): String {
        val file = BubblePackageManager.exportZip(entry)
        // The exported file's own name is reused as the upload name.
        return DirectLinkUpload.upLoad(file.name, file, "application/zip")
    }

}
