package io.legado.app.service

import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Downloader
import com.script.rhino.RhinoContext
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.HttpTTS
import io.legado.app.data.entities.ReadAloudBgmTrack
import io.legado.app.help.ai.AiReadAloudBgmService
import io.legado.app.help.config.AppConfig
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.model.ReadBook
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
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.log10
import kotlin.math.pow

/**
 * Read-aloud through speech engines: each cue's audio is made by its route's engine (an HTTP TTS
 * engine, or the system TTS into a file), cached under a name made from the engine, speed and
 * text, and played in order by a media3 player fed chunk by chunk while the next chunks are still
 * being made. Requests run under a global limit and a per-engine limit; an engine that is gone
 * gives the silent sound, and an engine that fails falls back to the system TTS. The audio made
 * goes, in reading order, through a download loop that learns each speaker's loudness, so that
 * the voices are played evenly loud. The AI's background music of the chapter plays under the cues.
 */
class HttpReadAloudService : BaseReadAloudService(), Player.Listener {

    class SpeakAudioRequest(val cueIndex: Int, val text: String, val route: SpeechRoute, val fileName: String)

    /** A cue's audio in reading order: [downloader] brings it into the request's speak file. */
    class AudioDownloadTask(val request: SpeakAudioRequest, val downloader: Downloader)

    /** Makes sure the request's speak file holds its audio, fetching it again when it is gone. */
    private inner class SpeakFileDownloader(private val request: SpeakAudioRequest) : Downloader {
        override fun download(progressListener: Downloader.ProgressListener?) {
            if (!runBlocking { prepareAudioRequest(request, false) }) throw IOException("朗读音频不可用：${request.text}")
        }

        override fun cancel() = Unit

        override fun remove() {
            getSpeakFileAsMd5(request.fileName).delete()
        }
    }

    val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply { addListener(this@HttpReadAloudService) }
    }
    private val ttsFolder by lazy { File(cacheDir, "httpTTS").apply { mkdirs() } }
    private var downloadJob: Job? = null
    private var learnJob: Job? = null
    private var requestsByCue = emptyMap<Int, SpeakAudioRequest>()
    /** The background music of the AI's assignment; [bgmTrack] is the one it plays. */
    var bgmPlayer: ExoPlayer? = null
        private set
    private var bgmTrack: ReadAloudBgmTrack? = null
    private var systemTts: TextToSpeech? = null
    private val systemTtsReady = CompletableDeferred<Boolean>()
    /** The system TTS engines chosen by routes, by package, each with its readiness. */
    private val systemTtsEngines = HashMap<String, Pair<TextToSpeech, CompletableDeferred<Boolean>>>()
    private val utteranceDone = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()
    private val utteranceListener = object : UtteranceProgressListener() {
        override fun onStart(id: String?) = Unit
        override fun onDone(id: String?) {
            id?.let { utteranceDone.remove(it) }?.complete(true)
        }

        @Deprecated("Deprecated in Java")
        override fun onError(id: String?) {
            id?.let { utteranceDone.remove(it) }?.complete(false)
        }
    }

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

    /** The voice of a request: its engine and tone. */
    fun speakerKey(request: SpeakAudioRequest): String = "${engineLimitKey(request)}|${request.route.toneID}"

    /** Learns the loudness of the request's speaker from its audio (16-bit PCM WAV; other audio is left out). */
    fun learnSpeakerLoudness(request: SpeakAudioRequest) {
        val db = wavLoudness(getSpeakFileAsMd5(request.fileName)) ?: return
        speakerLoudness.merge(speakerKey(request), db) { old, new -> old + (new - old) * LEARN_RATE }
    }

    /** The RMS level (dBFS) of a 16-bit PCM WAV file; null for other files or silence. */
    private fun wavLoudness(file: File): Float? {
        val bytes = file.takeIf { it.isFile }?.readBytes() ?: return null
        if (bytes.size < 12 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF" || String(bytes, 8, 4, Charsets.US_ASCII) != "WAVE") return null
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        var pcm16 = false
        while (pos + 8 <= bytes.size) {
            val id = String(bytes, pos, 4, Charsets.US_ASCII)
            val size = buf.getInt(pos + 4)
            val body = pos + 8
            if (id == "fmt " && body + 16 <= bytes.size) {
                pcm16 = buf.getShort(body).toInt() == 1 && buf.getShort(body + 14).toInt() == 16
            } else if (id == "data") {
                if (!pcm16) return null
                // a streamed WAV may give no real length: the data then runs to the end of the file
                val end = if (size < 0 || body + size > bytes.size) bytes.size else body + size
                var sum = 0.0
                var i = body
                while (i + 1 < end) {
                    val v = buf.getShort(i) / 32768.0
                    sum += v * v
                    i += 2
                }
                val n = (end - body) / 2
                return if (n == 0 || sum == 0.0) null else (10 * log10(sum / n)).toFloat()
            }
            if (size < 0) return null
            pos = body + size + (size and 1)
        }
        return null
    }

    /** The volume that brings the speaker [key] to the target loudness (full volume while unknown). */
    private fun speakerVolume(key: String): Float {
        val db = speakerLoudness[key] ?: return 1f
        return 10f.pow((TARGET_LOUDNESS - db) / 20f).coerceIn(0.1f, 1f)
    }

    /** The music the chapter's assignment gives the cue [index]: started when it changes, stopped when none. */
    private fun upBgm(index: Int) {
        val assignments = AiReadAloudBgmService.assignments.value
            ?.takeIf { it.bookUrl == ReadBook.book?.bookUrl && it.chapterIndex == textChapter?.position }
        val track = assignments?.trackAt(index)
        if (track?.id == bgmTrack?.id) return
        bgmTrack = track
        bgmPlayer?.stop()
        track ?: return
        val player = bgmPlayer ?: ExoPlayer.Builder(this).build().apply { repeatMode = Player.REPEAT_MODE_ONE }
        bgmPlayer = player
        player.setMediaItem(MediaItem.Builder().setUri(Uri.fromFile(File(track.filePath))).setMediaId(track.id.toString()).build())
        player.volume = track.volume
        player.prepare()
        player.play()
    }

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
        requestsByCue = requests.associateBy { it.cueIndex }
        learnJob?.cancel()
        val downloads = Channel<AudioDownloadTask>(Channel.UNLIMITED)
        learnJob = launch(Dispatchers.IO) {
            try {
                consumeDownloads(downloads)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logDownloadError(e)
            }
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
                ready.forEach { downloads.send(AudioDownloadTask(it, SpeakFileDownloader(it))) }
                val first = exoPlayer.mediaItemCount
                addChunkToPlayer(ready)
                if (first == 0 && ready.isNotEmpty()) {
                    exoPlayer.prepare()
                    exoPlayer.play()
                } else if (ready.isNotEmpty() && (exoPlayer.playbackState == Player.STATE_ENDED || exoPlayer.playbackState == Player.STATE_IDLE)) {
                    // the player caught up with the downloads: go on with the new items
                    exoPlayer.seekTo(first, 0)
                    exoPlayer.prepare()
                    exoPlayer.play()
                }
            }
            downloads.close()
            if (exoPlayer.mediaItemCount == 0 || exoPlayer.playbackState == Player.STATE_ENDED || exoPlayer.playbackState == Player.STATE_IDLE) nextChapter()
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
            val analyzeUrl = RhinoContext.withCoroutineContext(currentCoroutineContext()) {
                AnalyzeUrl(httpTts.url, speakText = speakText, speakSpeed = AppConfig.speechRate, headerMap = headers)
            }
            analyzeUrl.getResponseAwait().use { response ->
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
        val (tts, ready) = withContext(Dispatchers.Main) {
            val engine = route.engineValue
            if (engine.isBlank()) {
                (systemTts ?: TextToSpeech(this@HttpReadAloudService, { status ->
                    systemTtsReady.complete(status == TextToSpeech.SUCCESS)
                }, null).also { systemTts = it; it.setOnUtteranceProgressListener(utteranceListener) }) to systemTtsReady
            } else systemTtsEngines.getOrPut(engine) {
                val engineReady = CompletableDeferred<Boolean>()
                TextToSpeech(this@HttpReadAloudService, { status ->
                    engineReady.complete(status == TextToSpeech.SUCCESS)
                }, engine).also { it.setOnUtteranceProgressListener(utteranceListener) } to engineReady
            }
        }
        if (withTimeoutOrNull(SYSTEM_TTS_TIMEOUT) { ready.await() } != true) return false
        if (route.toneID.isNotBlank()) tts.voices?.firstOrNull { it.name == route.toneID }?.let { tts.voice = it }
        val file = getSpeakFileAsMd5(fileName)
        val done = CompletableDeferred<Boolean>()
        val utteranceId = file.name
        utteranceDone[utteranceId] = done
        if (tts.synthesizeToFile(text, Bundle(), file, utteranceId) != TextToSpeech.SUCCESS) {
            utteranceDone.remove(utteranceId)
            return false
        }
        val ok = withTimeoutOrNull(SYSTEM_TTS_TIMEOUT) { done.await() } == true
        utteranceDone.remove(utteranceId)
        return ok && file.length() > 0
    }

    override fun pauseReadAloud() {
        exoPlayer.pause()
        bgmPlayer?.pause()
        upPaused(true)
    }

    override fun resumePlayer() {
        exoPlayer.play()
        if (bgmTrack != null) bgmPlayer?.play()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        mediaItem?.mediaId?.toIntOrNull()?.let {
            upSpeakCue(it)
            requestsByCue[it]?.let { request -> exoPlayer.volume = speakerVolume(speakerKey(request)) }
            upBgm(it)
        }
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
        } else if (downloadJob?.isCompleted == true) {
            nextChapter()
        }
    }

    override fun onDestroy() {
        downloadJob?.cancel()
        learnJob?.cancel()
        exoPlayer.release()
        bgmPlayer?.release()
        systemTts?.shutdown()
        systemTtsEngines.values.forEach { it.first.shutdown() }
        super.onDestroy()
    }

    companion object {
        /** Requests made at once, over all engines. */
        const val GLOBAL_LIMIT = 3

        private const val CHUNK_SIZE = 3
        private const val SYSTEM_TTS_TIMEOUT = 30_000L
        /** The loudness (dBFS) that every voice is brought to. */
        private const val TARGET_LOUDNESS = -23f
        private const val LEARN_RATE = 0.3f

        /** The learned loudness (RMS, dBFS) of each speaker ([speakerKey]). */
        val speakerLoudness = ConcurrentHashMap<String, Float>()
    }
}
