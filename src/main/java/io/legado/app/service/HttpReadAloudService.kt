package io.legado.app.service

import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.model.analyzeRule.AnalyzeUrl
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/**
 * Read-aloud through speech engines: each cue's audio is made by its route's engine (an HTTP TTS
 * engine, or the system TTS into a file), cached under a name made from the engine, speed and
 * text, and played in order by a media3 player fed chunk by chunk while the next chunks are still
 * being made. Requests run under a global limit and a per-engine limit; an engine that is gone
 * gives the silent sound, and an engine that fails falls back to the system TTS.
 */
class HttpReadAloudService : BaseReadAloudService(), Player.Listener {

    class SpeakAudioRequest(val cueIndex: Int, val text: String, val route: SpeechRoute, val fileName: String)

    val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply { addListener(this@HttpReadAloudService) }
    }
    private val ttsFolder by lazy { File(cacheDir, "httpTTS").apply { mkdirs() } }
    private var downloadJob: Job? = null
    private var systemTts: TextToSpeech? = null
    private val systemTtsReady = CompletableDeferred<Boolean>()

    fun getSpeakFileAsMd5(name: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(name.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(ttsFolder, md5)
    }

    fun mediaItemForRequest(request: SpeakAudioRequest, uri: Uri): MediaItem =
        MediaItem.Builder().setUri(uri).setMediaId(request.cueIndex.toString()).build()

    fun engineLimitKey(request: SpeakAudioRequest): String =
        "${request.route.engineType}:${request.route.engineValue}"

    fun defaultSystemRoute() = SpeechRoute(SpeechRoute.TYPE_SYSTEM)

    /** The chosen engine (an HTTP TTS engine by its id, else a system TTS engine by its package) and voice. */
    private fun currentRoute(): SpeechRoute {
        val engine = AppConfig.ttsEngine.orEmpty()
        val voice = AppConfig.ttsVoice
        return when {
            engine.isBlank() -> defaultSystemRoute().copy(toneID = voice)
            engine.toLongOrNull() != null -> SpeechRoute(SpeechRoute.TYPE_HTTP, engine, voice)
            else -> SpeechRoute(SpeechRoute.TYPE_SYSTEM, engine, voice)
        }
    }

    /** Requests one engine takes at once: the HTTP engine's setting, one for the system TTS. */
    private fun engineLimit(route: SpeechRoute): Int =
        route.engineValue.toLongOrNull()?.takeIf { route.engineType == SpeechRoute.TYPE_HTTP }
            ?.let { AppConfig.ttsEngineLimit(it) } ?: 1

    override fun play() {
        val plan = speechPlan ?: return
        pageChanged = false
        downloadJob?.cancel()
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        val route = currentRoute()
        val rate = AppConfig.speechRate
        val requests = plan.cues.drop(nowSpeak).map {
            val r = it.route ?: route
            SpeakAudioRequest(it.index, it.text, r, "${r.engineType}:${r.engineValue}|${r.toneID}|$rate|${it.text}")
        }
        val global = Semaphore(GLOBAL_LIMIT)
        val engines = requests.associate { engineLimitKey(it) to it.route }.mapValues { Semaphore(engineLimit(it.value)) }
        upPaused(false)
        downloadJob = launch {
            requests.chunked(CHUNK_SIZE).forEachIndexed { i, chunk ->
                // started in order, so the requests queue for their permits in reading order
                val prepared = chunk.map {
                    async(start = CoroutineStart.UNDISPATCHED) {
                        prepareAudioRequestLimited(global, engines, it, i == 0)
                    }
                }.awaitAll()
                val ready = chunk.filterIndexed { j, _ -> prepared[j] }
                val first = exoPlayer.mediaItemCount
                addChunkToPlayer(ready)
                if (first == 0 && ready.isNotEmpty()) {
                    exoPlayer.prepare()
                    exoPlayer.play()
                } else if (ready.isNotEmpty() && exoPlayer.playbackState == Player.STATE_ENDED) {
                    // the player caught up with the downloads: go on with the new items
                    exoPlayer.seekTo(first, 0)
                    exoPlayer.play()
                }
            }
            if (exoPlayer.mediaItemCount == 0 || exoPlayer.playbackState == Player.STATE_ENDED) nextChapter()
        }
    }

    /** Makes the request's audio file unless it is cached; false (logged) when that fails. */
    suspend fun prepareAudioRequest(request: SpeakAudioRequest, pauseOnFailure: Boolean): Boolean {
        val file = getSpeakFileAsMd5(request.fileName)
        if (file.isFile && file.length() > 0) return true
        return try {
            withContext(Dispatchers.IO) {
                if (request.route.engineType == SpeechRoute.TYPE_SYSTEM) {
                    systemSpeakFile(request.fileName, request.text, request.route) || throw IOException("系统朗读失败")
                } else {
                    val httpTts = request.route.engineValue.toLongOrNull()?.let { appDb.httpTTSDao.get(it) }
                    val tmp = File(file.path + ".tmp")
                    speakStreamOrSilent(httpTts, request.text, request.route, request.fileName).use { input ->
                        tmp.outputStream().use { input.copyTo(it) }
                    }
                    tmp.renameTo(file)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logDownloadError(e)
            if (pauseOnFailure) pauseReadAloud()
            false
        }
    }

    /** The engine's audio of [speakText]; when the engine fails, the system TTS speaks it instead. */
    suspend fun getSpeakStreamWithFallback(
        httpTts: HttpTTS,
        speakText: String,
        route: SpeechRoute?,
        fileName: String,
    ): InputStream {
        return try {
            val headers = httpTts.header?.let { GSON.fromJsonObject<Map<String, String>>(it).getOrNull() }
            AnalyzeUrl(
                httpTts.url, speakText = speakText, speakSpeed = AppConfig.speechRate, headerMap = headers,
            ).getResponseAwait().use { response ->
                val type = response.body.contentType()?.toString().orEmpty()
                if (!response.isSuccessful || type.startsWith("text") || type.contains("json")) {
                    throw IOException("${response.code} ${response.body.string().take(200)}")
                }
                response.body.bytes().inputStream()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logStreamDownloadError(e)
            val fallback = "$fileName|fallback"
            if (!systemSpeakFile(fallback, speakText, null)) throw e
            getSpeakFileAsMd5(fallback).inputStream()
        }
    }

    /** The system TTS (the route's engine, else the default one) speaks [text] into the request's file. */
    suspend fun synthesizeSystemSpeakFile(fileName: String, text: String, route: SpeechRoute): Boolean {
        val tts = withContext(Dispatchers.Main) {
            systemTts ?: TextToSpeech(this@HttpReadAloudService, { status ->
                systemTtsReady.complete(status == TextToSpeech.SUCCESS)
            }, route.engineValue.ifBlank { null }).also { systemTts = it }
        }
        if (withTimeoutOrNull(SYSTEM_TTS_TIMEOUT) { systemTtsReady.await() } != true) return false
        if (route.toneID.isNotBlank()) tts.voices?.firstOrNull { it.name == route.toneID }?.let { tts.voice = it }
        val file = getSpeakFileAsMd5(fileName)
        val done = CompletableDeferred<Boolean>()
        val utteranceId = file.name
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) = Unit
            override fun onDone(id: String?) {
                if (id == utteranceId) done.complete(true)
            }

            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) {
                if (id == utteranceId) done.complete(false)
            }
        })
        if (tts.synthesizeToFile(text, Bundle(), file, utteranceId) != TextToSpeech.SUCCESS) return false
        return withTimeoutOrNull(SYSTEM_TTS_TIMEOUT) { done.await() } == true && file.length() > 0
    }

    override fun pauseReadAloud() {
        exoPlayer.pause()
        upPaused(true)
    }

    override fun resumePlayer() {
        exoPlayer.play()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        mediaItem?.mediaId?.toIntOrNull()?.let { upSpeakCue(it) }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED && downloadJob?.isCompleted == true) nextChapter()
    }

    override fun onPlayerError(error: PlaybackException) {
        AppLog.put("朗读出错\n${error.localizedMessage}", error)
        if (exoPlayer.hasNextMediaItem()) {
            exoPlayer.seekToNextMediaItem()
            exoPlayer.prepare()
            exoPlayer.play()
        }
    }

    override fun onDestroy() {
        downloadJob?.cancel()
        exoPlayer.release()
        systemTts?.shutdown()
        super.onDestroy()
    }

    companion object {
        /** Requests made at once, over all engines. */
        const val GLOBAL_LIMIT = 3

        private const val CHUNK_SIZE = 3
        private const val SYSTEM_TTS_TIMEOUT = 30_000L
    }
}
