package io.legado.app.help.config

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.help.ai.AiMcpClient
import io.legado.app.help.ai.AiSkill
import io.legado.app.ui.main.ai.AiImageProviderConfig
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

    /** EPUB books open in the EPUB core unless the engine setting "epubReadEngine" is "text". */
    val useEpubCore: Boolean
        get() = EpubReadEnginePolicy.usesCore(prefs.getString("epubReadEngine", EpubReadEnginePolicy.DEFAULT))

    /** A font file for the EPUB core's text; blank keeps the book's fonts. */
    val readerFont: String
        get() = prefs.getString("readerFont", null).orEmpty()

    /** Opacity of dialog panels in percent, 0..100. */
    val dialogAlpha: Int
        get() = prefs.getInt("dialogAlpha", 100)

    /** The main screen's layout: "default" (liquid-glass bar), "regular" (plain bar) or "sidebar". */
    val mainLayoutPreset: String
        get() = prefs.getString("mainLayoutPreset", null) ?: "default"

    /** Saved and renamed theme packages go to the theme screen's cloud container by themselves. */
    var syncThemePackages: Boolean
        get() = prefs.getBoolean("syncThemePackages", false)
        set(value) = prefs.edit { putBoolean("syncThemePackages", value) }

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

    /** The bookshelf page: 0 the group pager (style 1), 1 one list with the groups as folders (style 2). */
    var bookGroupStyle: Int
        get() = prefs.getInt("bookGroupStyle", 0)
        set(value) = prefs.edit { putInt("bookGroupStyle", value) }

    /** 0 and 1 show the shelf as a list (normal, compact); 2 and more as a grid of that many columns. */
    val bookshelfLayout: Int
        get() = prefs.getInt("bookshelfLayout", 0)

    /** How a list row looks: 0 cover with texts, 1 texts only. */
    val bookshelfListStyle: Int
        get() = prefs.getInt("bookshelfListStyle", 0)

    /** Lines of the intro a list row shows; 0 shows none. */
    val bookshelfIntroLines: Int
        get() = prefs.getInt("bookshelfIntroLines", 1)

    /**
     * The sort of a shelf group: the group's own when it has one (bookSort >= 0), else the shelf's
     * ("bookshelfSort"). 0 last read, 1 latest update, 2 name, 3 manual order, 4 the later of both
     * times, 5 author.
     */
    fun getBookSortByGroupId(groupId: Long): Int =
        appDb.bookGroupDao.getByID(groupId)?.bookSort?.takeIf { it >= 0 }
            ?: prefs.getInt("bookshelfSort", 0)

    /** The discovery page: "modern" (widgets and layouts) or "legacy" (the plain list). */
    var discoveryPageMode: String
        get() = prefs.getString("discoveryPageMode", null) ?: "modern"
        set(value) = prefs.edit { putString("discoveryPageMode", value) }

    /** The modern discovery page's book layout: 1 list, 2 waterfall, 3 grid. */
    var discoveryPageLayout: Int
        get() = prefs.getInt("discoveryPageLayout", 1)
        set(value) = prefs.edit { putInt("discoveryPageLayout", value) }

    /** The source the modern discovery page shows; null picks the first. */
    var modernDiscoverySourceUrl: String?
        get() = prefs.getString("modernDiscoverySourceUrl", null)
        set(value) = prefs.edit { putString("modernDiscoverySourceUrl", value) }

    /** The RSS page: modern (one chosen source's articles or page) or classic (the list of sources). */
    val modernRssPage: Boolean
        get() = prefs.getBoolean("modernRssPage", true)

    /** The source the modern RSS page shows; null picks the first. */
    var modernRssSourceUrl: String?
        get() = prefs.getString("modernRssSourceUrl", null)
        set(value) = prefs.edit { putString("modernRssSourceUrl", value) }

    /** The discovery suites, a DiscoverySuiteConfig as JSON. */
    var discoverySuiteConfig: String?
        get() = prefs.getString("discoverySuiteConfig", null)
        set(value) = prefs.edit { putString("discoverySuiteConfig", value) }

    /** The id of the suite the modern discovery page shows; null shows one source's books. */
    var discoverySuiteId: String?
        get() = prefs.getString("discoverySuiteId", null)
        set(value) = prefs.edit { putString("discoverySuiteId", value) }

    /** The manga pages' colour filter, a MangaColorFilterConfig as JSON. */
    var mangaColorFilter: String?
        get() = prefs.getString("mangaColorFilter", null)
        set(value) = prefs.edit().putString("mangaColorFilter", value).apply()

    /** What the manga footer shows, a MangaFooterConfig as JSON. */
    var mangaFooterConfig: String?
        get() = prefs.getString("mangaFooterConfig", null)
        set(value) = prefs.edit().putString("mangaFooterConfig", value).apply()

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

    /** The model the reader's AI assistant asks; none: the chat's current one. */
    var aiAskModelId: String?
        get() = prefs.getString("aiAskModelId", null)
        set(value) = prefs.edit().putString("aiAskModelId", value).apply()

    val aiAskModelConfig: AiModelConfig?
        get() = aiAskModelId?.let { id -> aiModelConfigs.firstOrNull { it.id == id } }

    /** The image generation providers that were added. */
    var aiImageProviders: List<AiImageProviderConfig>
        get() = GSON.fromJsonObject<List<AiImageProviderConfig>>(prefs.getString("aiImageProviders", null)).getOrNull().orEmpty()
        set(value) = prefs.edit().putString("aiImageProviders", GSON.toJson(value)).apply()

    var aiCurrentImageProviderId: String?
        get() = prefs.getString("aiCurrentImageProviderId", null)
        set(value) = prefs.edit().putString("aiCurrentImageProviderId", value).apply()

    /** The provider images are generated with: the current one when enabled, else none. */
    val aiCurrentImageProvider: AiImageProviderConfig?
        get() = aiCurrentImageProviderId?.let { findEnabledImageProvider(it) }

    fun findEnabledImageProvider(id: String): AiImageProviderConfig? =
        aiImageProviders.firstOrNull { it.id == id && it.enabled }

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

    /** The skills (SKILL.md texts) whose enabled ones go into the chat's context. */
    var aiSkills: List<AiSkill>
        get() = GSON.fromJsonObject<List<AiSkill>>(prefs.getString("aiSkills", null)).getOrNull().orEmpty()
        set(value) = prefs.edit().putString("aiSkills", GSON.toJson(value)).apply()

    /** Where the default SKILL.md is fetched from: one URL a line, tried in turn. */
    val aiDefaultSkillUrl: String
        get() = prefs.getString("aiDefaultSkillUrl", null).orEmpty()

    /** The names of the native tools that the chat doesn't offer the model. */
    val aiDisabledNativeTools: Set<String>
        get() = prefs.getStringSet("aiDisabledNativeTools", null).orEmpty()

    /** "full": tool results reach the model whole; "compact": cut to their first 2000 characters. */
    val aiReadToolMode: String
        get() = prefs.getString("aiReadToolMode", null) ?: "full"

    /** Context compression: only the last this many messages of a chat are sent (0: all). */
    val aiContextKeepMessages: Int
        get() = prefs.getInt("aiContextKeepMessages", 0).coerceAtLeast(0)

    /** Whether the main screen shows the AI floating ball. */
    val showAiFloatingBall: Boolean
        get() = prefs.getBoolean("showAiFloatingBall", false)

    /** Imported rules that replace stored ones keep the stored name. */
    val importKeepName: Boolean
        get() = prefs.getBoolean("importKeepName", false)

    /** Online imports may reach the local network (refused by default). */
    val importAllowPrivateNetwork: Boolean
        get() = prefs.getBoolean("importAllowPrivateNetwork", false)

    /** Seconds waited between two sources while a change of source searches on. */
    var changeSourceDelay: Int
        get() = prefs.getInt("changeSourceDelay", 0)
        set(value) = prefs.edit { putInt("changeSourceDelay", value) }

    /**
     * The read-aloud engine: the id of an HTTP TTS engine, or the package of a system TTS engine,
     * blank for the system's default.
     */
    var ttsEngine: String?
        get() = prefs.getString("appTtsEngine", null)
        set(value) = prefs.edit().putString("appTtsEngine", value).apply()

    /** The voice of [ttsEngine] that reads aloud (the engine's name for it), blank for the engine's own. */
    var ttsVoice: String
        get() = prefs.getString("ttsVoice", null).orEmpty()
        set(value) = prefs.edit { putString("ttsVoice", value) }

    /** The read-aloud speed (words a minute, as the engines' {{speakSpeed}}). */
    var ttsSpeechRate: Int
        get() = prefs.getInt("ttsSpeechRate", 175)
        set(value) = prefs.edit().putInt("ttsSpeechRate", value).apply()

    /** Requests made at once to the HTTP TTS engine [id] (at least 1). */
    fun ttsEngineLimit(id: Long): Int = prefs.getInt("ttsEngineLimit_$id", 1).coerceAtLeast(1)

    fun setTtsEngineLimit(id: Long, limit: Int) = prefs.edit().putInt("ttsEngineLimit_$id", limit).apply()

    /** Multi-role read-aloud: the AI tells who speaks each line and each character reads with its voice. */
    var aiReadAloudRoleEnabled: Boolean
        get() = prefs.getBoolean("aiReadAloudRoleEnabled", false)
        set(value) = prefs.edit().putBoolean("aiReadAloudRoleEnabled", value).apply()

    /** Role-assignment requests made at once (at least 1). */
    var aiReadAloudRoleThreadCount: Int
        get() = prefs.getInt("aiReadAloudRoleThreadCount", 3).coerceAtLeast(1)
        set(value) = prefs.edit().putInt("aiReadAloudRoleThreadCount", value).apply()

    /** Characters that multi-role read-aloud adds get a generated avatar. */
    var aiReadAloudAutoCreateAvatar: Boolean
        get() = prefs.getBoolean("aiReadAloudAutoCreateAvatar", false)
        set(value) = prefs.edit().putBoolean("aiReadAloudAutoCreateAvatar", value).apply()

    /** AI background music: the AI picks music of the library for each chapter read aloud. */
    var aiReadAloudBgmEnabled: Boolean
        get() = prefs.getBoolean("aiReadAloudBgmEnabled", false)
        set(value) = prefs.edit().putBoolean("aiReadAloudBgmEnabled", value).apply()

    /** The speed read-aloud uses: the system's default when [ttsFollowSys], else [ttsSpeechRate]. */
    val speechRate: Int
        get() = if (ttsFollowSys) 175 else ttsSpeechRate

    /** Whether read-aloud speaks at the system's default speed. */
    var ttsFollowSys: Boolean
        get() = prefs.getBoolean("ttsFollowSys", false)
        set(value) = prefs.edit { putBoolean("ttsFollowSys", value) }

    /** Whether read-aloud shows its floating ball (the mini player) outside the reader. */
    var readAloudFloatingBall: Boolean
        get() = prefs.getBoolean("readAloudFloatingBall", false)
        set(value) = prefs.edit { putBoolean("readAloudFloatingBall", value) }

    /** The AI models that multi-role read-aloud routes its steps to (JSON, blank for the default model). */
    var aiReadAloudModelRouting: String
        get() = prefs.getString("aiReadAloudModelRouting", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudModelRouting", value) }

    /** The prompt that assigns the speakers of multi-role read-aloud, blank for the built-in one. */
    var aiReadAloudMultiRolePrompt: String
        get() = prefs.getString("aiReadAloudMultiRolePrompt", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudMultiRolePrompt", value) }

    /** The rules that split a chapter into role units before the AI step, one a line. */
    var aiReadAloudMultiRolePreprocessRules: String
        get() = prefs.getString("aiReadAloudMultiRolePreprocessRules", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudMultiRolePreprocessRules", value) }

    /** The prompt that creates the characters that multi-role read-aloud meets. */
    var aiReadAloudAutoCreateCharacterPrompt: String
        get() = prefs.getString("aiReadAloudAutoCreateCharacterPrompt", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudAutoCreateCharacterPrompt", value) }

    /** The prompt that picks background music for a chapter's cues. */
    var aiReadAloudBgmPrompt: String
        get() = prefs.getString("aiReadAloudBgmPrompt", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudBgmPrompt", value) }

    /** The prompt that picks sound effects for a chapter's cues. */
    var aiReadAloudSoundEffectPrompt: String
        get() = prefs.getString("aiReadAloudSoundEffectPrompt", null).orEmpty()
        set(value) = prefs.edit { putString("aiReadAloudSoundEffectPrompt", value) }
}
