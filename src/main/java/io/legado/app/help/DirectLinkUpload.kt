package io.legado.app.help

import io.legado.app.help.http.okHttpClient
import io.legado.app.utils.getPrefString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import splitties.init.appCtx
import java.io.File
import java.io.IOException

/**
 * Uploads a file to the direct-link file host (its address is the setting [KEY_URL]) and gives
 * back the link that downloads it; links made now stop working at [expiryDate].
 */
object DirectLinkUpload {

    const val KEY_URL = "directLinkUploadUrl"
    private const val LIFETIME_MS = 7L * 24 * 60 * 60 * 1000

    /** When a link made now expires (ms since 1970). */
    val expiryDate: Long get() = System.currentTimeMillis() + LIFETIME_MS

    suspend fun upLoad(fileName: String, file: File, contentType: String): String = withContext(Dispatchers.IO) {
        val host = appCtx.getPrefString(KEY_URL)?.trimEnd('/')?.takeIf { it.isNotBlank() }
            ?: throw IOException("未设置直链上传地址")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, file.asRequestBody(contentType.toMediaType()))
            .addFormDataPart("expires", expiryDate.toString())
            .build()
        val request = Request.Builder().url("$host/upload").post(body).build()
        okHttpClient.newCall(request).execute().use { response ->
            val text = response.body.string().trim()
            if (!response.isSuccessful || !text.startsWith("http")) {
                throw IOException("直链上传失败 ${response.code}: $text")
            }
            text
        }
    }
}
