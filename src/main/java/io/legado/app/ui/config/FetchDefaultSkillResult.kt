package io.legado.app.ui.config

import io.legado.app.help.http.newCallResponse
import io.legado.app.help.http.okHttpClient

// Tries each default skill URL in turn and returns the first one that answers successfully, with its body.
internal suspend fun AiConfigFragment.fetchDefaultSkillResult(): Result<Pair<String, String>> {
    return kotlin.runCatching {
        var lastError = ""
        // A thrown network error escapes to runCatching at once, skipping remaining URLs.
        defaultSkillUrls.forEach { url ->
            val response = okHttpClient.newCallResponse { url(url) }
            if (response.isSuccessful) {
                return@runCatching response.use { url to it.body.string() }
            }
            lastError = "${response.code} ${response.message}"
            response.close()
        }
        // Reached only when no URL succeeded; an empty URL list gives the fixed message.
        throw IllegalStateException(lastError.ifBlank { "No available SKILL.md" })
    }
}
