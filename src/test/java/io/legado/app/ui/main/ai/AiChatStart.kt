package io.legado.app.ui.main.ai

import ai.AiServer
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.config.AppConfig
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import org.robolectric.Shadows.shadowOf
import splitties.init.appCtx

/** The main screen past its privacy consent, with the sidebar, and the first model of the AI stand-in [server] as the current one. */
fun chatWithStandIn(server: AiServer) {
    passStartChecks()
    PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putString("mainLayoutPreset", "sidebar").commit()
    useStandInModel(server)
}

/** The first model of the AI stand-in [server] is the only one and the current one. */
fun useStandInModel(server: AiServer) {
    val model = AiModelConfig(providerName = "本机", baseUrl = server.baseUrl(), model = AiServer.MODELS[0])
    AppConfig.aiModelConfigs = listOf(model)
    AppConfig.aiCurrentModelId = model.id
}

/** From the main screen's AI row into the chat. */
fun openChat(): ActivityScenario<AiChatActivity> {
    lateinit var intent: Intent
    ActivityScenario.launch(MainActivity::class.java).onActivity {
        it.binding.sideNavAiRow.performClick()
        intent = shadowOf(it).nextStartedActivity
    }
    return ActivityScenario.launch(intent)
}
