/*
 * Gives the speak engine dialog the installed system TTS engines, and a background import of the
 * default HTTP TTS entries.
 */
package io.legado.app.ui.book.read.config

import android.app.Application
import android.speech.tts.TextToSpeech

import io.legado.app.base.BaseViewModel
import io.legado.app.help.DefaultData

class SpeakEngineViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Computed once, on first access, from a temporary TextToSpeech that is shut down right away.
     */
    val sysEngines: List<TextToSpeech.EngineInfo> by lazy {
        val tts = TextToSpeech(context, null)
        val engines = tts.engines
        tts.shutdown()
        engines
    }

    fun importDefault(onImported: () -> Unit) {
        execute {
            DefaultData.importDefaultHttpTTS()
        }.onSuccess { onImported() }
    }

}
