/*
 * Downloads a zip from a URL into a new file in the app's external bubbleImports folder and
 * returns that file.
 */
package io.legado.app.ui.config

import io.legado.app.help.http.newCallResponseBody
import io.legado.app.help.http.okHttpClient
import io.legado.app.utils.externalFiles
import io.legado.app.utils.getFile

import java.io.File

class ImportNetZipTask(
    private var activity : BubbleManageActivity,
    private var url: String,
) {
    suspend operator fun invoke(): File {
            // The millisecond timestamp gives each import its own file name.
            val target = activity.externalFiles.getFile(
                "bubbleImports",
                "import_${System.currentTimeMillis()}.zip"
            ).apply {
                parentFile?.mkdirs()
            }
            // use closes both the response body and the file stream, even if copying throws.
            okHttpClient.newCallResponseBody { url(url) }.use { response ->
                target.outputStream().use { output ->
                    response.byteStream().copyTo(output)
                }
            }
            return target
        }

}
