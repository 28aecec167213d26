/*
 * Holds a lazily built shared OkHttp client and helpers usable on any OkHttpClient:
 * newCallResponse builds a request from a builder block and executes it blocking on
 * Dispatchers.IO, repeating it on I/O failure; newCallResponseBody adds a status check on top, and
 * postJson and addHeaders are for use inside the builder block.
 */
package io.legado.app.help.http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The shared HTTP client. */
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}

/** Runs the request on the IO threads; an I/O failure is tried again up to [retry] times. */
suspend fun OkHttpClient.newCallResponse(
    retry: Int = 0,
    builder: Request.Builder.() -> Unit
): Response = withContext(Dispatchers.IO) {
    // Built once, so every retry sends the same request.
    val request = Request.Builder().apply(builder).build()
    var attempt = 0
    while (true) {
        try {
            return@withContext newCall(request).execute()
        } catch (e: IOException) {
            // With retry 2 the call runs at most three times: failures at attempts 0 and 1 loop,
            // and the one at attempt 2 is rethrown; error statuses are not retried.
            if (attempt++ >= retry) throw e
        }
    }
    @Suppress("UNREACHABLE_CODE")
    error("unreachable")
}

/** Like newCallResponse, but an answer other than 2xx is an error. */
suspend fun OkHttpClient.newCallResponseBody(
    retry: Int = 0,
    builder: Request.Builder.() -> Unit
): ResponseBody {
    val response = newCallResponse(retry, builder)
    if (!response.isSuccessful) {
        // Closed here because the caller never receives it; a returned body is the caller's to
        // close.
        response.close()
        throw IOException("${response.code} ${response.message}")
    }
    return response.body
}

fun Request.Builder.postJson(json: String?) {
    post((json ?: "").toRequestBody("application/json; charset=UTF-8".toMediaType()))
}

fun Request.Builder.addHeaders(headers: Map<String, String>) {
    headers.forEach { (name, value) -> addHeader(name, value) }
}
