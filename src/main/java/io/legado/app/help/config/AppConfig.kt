package io.legado.app.help.config

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.help.ai.AiMcpClient
import io.legado.app.ui.main.ai.AiModelConfig
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx

object AppConfig {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    val isNightTheme: Boolean
        get() = prefs.getBoolean("isNightTheme", false)

    /** E-ink mode: opaque panels, no translucency. */
    val isEInkMode: Boolean
        get() = prefs.getBoolean("eInkMode", false)

    /** Opacity of dialog panels in percent, 0..100. */
    val dialogAlpha: Int
        get() = prefs.getInt("dialogAlpha", 100)

    /** The main screen's layout: "default" (liquid-glass bar), "regular" (plain bar) or "sidebar". */
    val mainLayoutPreset: String
        get() = prefs.getString("mainLayoutPreset", null) ?: "default"

    /** The main screen's background image of the current theme: a path, absolute or under the files dir. */
    val backgroundImage: String?
        get() = prefs.getString(if (isNightTheme) "backgroundImageNight" else "backgroundImage", null)
            ?.takeIf { it.isNotBlank() }

    val backgroundImageBlur: Int
        get() = prefs.getInt(if (isNightTheme) "backgroundImageBlurNight" else "backgroundImageBlur", 0)

    /** How the image fills the screen: "fill" stretches it; anything else, or null, crops it to the screen. */
    val backgroundImageCrop: String?
        get() = prefs.getString("backgroundImageCrop", null)

    val backgroundColor: Int
        get() = prefs.getInt(
            if (isNightTheme) "backgroundColorNight" else "backgroundColor",
            ContextCompat.getColor(appCtx, R.color.background)
        )

    /** The chat models that were added, from any provider. */
    var aiModelConfigs: List<AiModelConfig>
        get() = GSON.fromJsonObject<List<AiModelConfig>>(prefs.getString("aiModelConfigs", null)).getOrNull().orEmpty()
        set(value) = prefs.edit().putString("aiModelConfigs", GSON.toJson(value)).apply()

    var aiCurrentModelId: String?
        get() = prefs.getString("aiCurrentModelId", null)
        set(value) = prefs.edit().putString("aiCurrentModelId", value).apply()

    /** The model the chat talks to: the current one, else the first added. */
    val aiCurrentModelConfig: AiModelConfig?
        get() = aiModelConfigs.let { list -> list.firstOrNull { it.id == aiCurrentModelId } ?: list.firstOrNull() }

    /** How many tool rounds one reply may take before the agent stops. */
    var aiAgentMaxToolRounds: Int
        get() = prefs.getInt("aiAgentMaxToolRounds", 8).coerceAtLeast(1)
        set(value) = prefs.edit().putInt("aiAgentMaxToolRounds", value).apply()

    /** Whether the chat offers the model its tools (agent mode). */
    var aiAgentMode: Boolean
        get() = prefs.getBoolean("aiAgentMode", true)
        set(value) = prefs.edit().putBoolean("aiAgentMode", value).apply()

    var aiAutoSpeak: Boolean
        get() = prefs.getBoolean("aiAutoSpeak", false)
        set(value) = prefs.edit().putBoolean("aiAutoSpeak", value).apply()

    /** The MCP servers whose tools the chat offers the model. */
    val aiMcpServers: List<AiMcpClient.Server>
        get() = GSON.fromJsonObject<List<AiMcpClient.Server>>(prefs.getString("aiMcpServers", null)).getOrNull().orEmpty()

    /** The web search (Tavily's API): offered to the model as a tool once its key is set. */
    val aiTavilyApiKey: String
        get() = prefs.getString("aiTavilyApiKey", null).orEmpty()

    val aiTavilyBaseUrl: String
        get() = prefs.getString("aiTavilyBaseUrl", null)?.takeIf { it.isNotBlank() } ?: "https://api.tavily.com"

    /** "general" or "news". */
    val aiTavilyTopic: String
        get() = prefs.getString("aiTavilyTopic", null) ?: "general"

    /** "basic" or "advanced". */
    val aiTavilySearchDepth: String
        get() = prefs.getString("aiTavilySearchDepth", null) ?: "basic"

    val aiTavilyMaxResults: Int
        get() = prefs.getInt("aiTavilyMaxResults", 5).coerceIn(1, 20)

    /** Whether the main screen shows the AI floating ball. */
    val showAiFloatingBall: Boolean
        get() = prefs.getBoolean("showAiFloatingBall", false)
}
