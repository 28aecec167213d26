/*
 * Builds the pickers' engine list (the system default, each installed system engine, then each
 * HTTP TTS entry) and, for a chosen engine, its voice list; system engine data comes from
 * short-lived TextToSpeech instances that are shut down right after reading.
 */
package io.legado.app.help.readaloud.speech

import android.content.Context
import android.speech.tts.TextToSpeech
import io.legado.app.R
import io.legado.app.data.entities.HttpTTS
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The speech engines there are: the system TTS (its default and each installed engine) and the HTTP
 * TTS engines; and the voices of each.
 */
object SpeechVoiceCatalogRepository {

    fun allGroups(context: Context, httpTtsList: List<HttpTTS>): List<SpeechVoiceEngineGroup> {
        // Created with no init listener only to read the installed engines, then shut down.
        val tts = TextToSpeech(context, null)
        val engines = tts.engines
        tts.shutdown()
        val system = context.getString(R.string.system_tts)
        return listOf(
            SpeechVoiceEngineGroup("system:", system, context.getString(R.string.system_tts_default), null, SpeechRoute(SpeechRoute.TYPE_SYSTEM))
        ) + engines.map {
            SpeechVoiceEngineGroup("system:${it.name}", it.label, system, null, SpeechRoute(SpeechRoute.TYPE_SYSTEM, it.name))
        } + httpTtsList.map {
            // The subtitle is the TTS URL text before its first ",{"; group ids take the forms
            // "system:", "system:<package>" or "http:<id>".
            SpeechVoiceEngineGroup(
                "http:${it.id}", it.name, it.url.substringBefore(",{"), it.loginUrl,
                SpeechRoute(SpeechRoute.TYPE_HTTP, it.id.toString()),
            )
        }
    }

    /** The engine's own voice, then (for a system engine) each voice it has installed, by name. */
    suspend fun voiceOptions(context: Context, group: SpeechVoiceEngineGroup): List<SpeechVoiceOption> {
        val route = group.route
        val default = SpeechVoiceOption(
            route.engineType, route.engineValue, "", context.getString(R.string.speak_voice_default), "", false,
        )
        if (route.engineType != SpeechRoute.TYPE_SYSTEM) return listOf(default)
        val ready = CompletableDeferred<Boolean>()
        // Built on the main thread; a blank engineValue passes null, which selects the system's
        // default engine.
        val tts = withContext(Dispatchers.Main) {
            TextToSpeech(context, { ready.complete(it == TextToSpeech.SUCCESS) }, route.engineValue.ifBlank { null })
        }
        val voices = try {
            // An init failure, or no callback within 10 s, gives only the default entry; shutdown
            // runs in finally even on cancellation.
            if (withTimeoutOrNull(10_000) { ready.await() } == true) tts.voices.orEmpty().sortedBy { it.name } else emptyList()
        } finally {
            tts.shutdown()
        }
        return listOf(default) + voices.map {
            SpeechVoiceOption(route.engineType, route.engineValue, it.name, it.name, it.locale.displayName, true)
        }
    }
}
