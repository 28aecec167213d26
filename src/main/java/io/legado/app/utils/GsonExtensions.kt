package io.legado.app.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

val GSON: Gson by lazy {
    GsonBuilder()
        .disableHtmlEscaping()
        .create()
}

/**
 * Parses [json] as one object of type [T]. Null or blank input and a null parse result are
 * failures, as are syntax errors.
 */
inline fun <reified T> Gson.fromJsonObject(json: String?): Result<T> {
    return runCatching {
        require(!json.isNullOrBlank()) { "json is empty" }
        val type = object : TypeToken<T>() {}.type
        fromJson<T>(json, type) ?: throw NullPointerException("parsed null from json")
    }
}
