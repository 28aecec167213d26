package io.legado.app.help.http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The app's shared HTTP client. */
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}

/** Runs the request that [block] builds (on IO); a status other than 2xx fails with it. */
suspend fun OkHttpClient.newCallResponseBody(block: Request.Builder.() -> Unit): ResponseBody =
    withContext(Dispatchers.IO) {
        val response = newCall(Request.Builder().apply(block).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("${response.code} ${response.message}")
        }
        response.body
    }
