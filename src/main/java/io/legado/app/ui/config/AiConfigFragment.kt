/*
 * Builds the AI settings page as a spec of sections and actions. Each action's summary is computed
 * from AppConfig when the spec is built, and its tap opens a dialog. Most dialogs write straight
 * to the default shared preferences under the setting's key, through three helpers for free text,
 * whole numbers and a fixed choice. The image provider, the default model and the skills instead
 * set AppConfig properties. The skill import fetches on the IO dispatcher in the view's lifecycle
 * scope, and some handlers call refreshSettings so the page rebuilds its summaries.
 */
package io.legado.app.ui.config

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import io.legado.app.R
import io.legado.app.help.ai.AiMcpClient
import io.legado.app.help.ai.AiSkill
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.help.ai.AiWorkspaceTool
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.config.compose.ComposeSettingFragment
import io.legado.app.ui.main.ai.AiImageProviderEditActivity
import io.legado.app.ui.config.compose.SettingActionSpec
import io.legado.app.ui.config.compose.SettingPageSpec
import io.legado.app.ui.config.compose.SettingSectionSpec
import io.legado.app.ui.widget.compose.showComposeActionListDialog
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.ui.widget.compose.showComposeTextFormDialogWithChecks
import io.legado.app.ui.widget.compose.showComposeTextInputDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import splitties.init.appCtx
import java.io.File

/**
 * AI settings: the default model, the skills, the native and MCP tools, the web search, the
 * agent's workspace and rounds, and how much of the tool results and the chat the model is sent.
 */
class AiConfigFragment : ComposeSettingFragment() {

    override val titleRes: Int = R.string.ai_config

    /**
     * A getter, so each edit looks up the default preferences again through requireContext and
     * needs the fragment to be attached.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    /** Where the default SKILL.md is fetched from, tried in turn (the setting's lines). */
    val defaultSkillUrls: List<String>
        get() = AppConfig.aiDefaultSkillUrl.lines().map { it.trim() }.filter { it.isNotEmpty() }

    /** The native tools' groups in the order the dialog shows them; unknown groups last. */
    fun groupOrder(group: String): Int =
        listOf("工作区", "书源", "搜索").indexOf(group).let { if (it < 0) Int.MAX_VALUE else it }

    override fun buildPageSpec(): SettingPageSpec {
        // The model, the skills and the kept-message count are read once here, so each summary
        // reflects AppConfig as it was when the spec was built.
        val model = AppConfig.aiCurrentModelConfig
        val skills = AppConfig.aiSkills
        val keep = AppConfig.aiContextKeepMessages
        // Wraps one setting row: its key, the title resolved from the resource id, the summary
        // text and the tap handler.
        fun action(key: String, title: Int, summary: CharSequence?, onClick: () -> Unit) =
            SettingActionSpec(key = key, title = getString(title), summary = summary, onClick = onClick)
        // Summaries: the model shows provider · model; a kept count of 0 shows keep all; skills
        // and MCP servers list their enabled names; native tools list the labels of tools not
        // disabled, and this is empty when all are off; the Tavily key shows only its first four
        // characters and an ellipsis; a missing value shows not set.
        return SettingPageSpec(
            titleRes = titleRes,
            sections = listOf(
                SettingSectionSpec(
                    getString(R.string.ai_chat), listOf(
                        action("aiDefaultModel", R.string.ai_default_model,
                            model?.let { "${it.providerName} · ${it.model}" } ?: getString(R.string.ai_not_set),
                            ShowDefaultModelSettingsDialogRef(this)),
                        action("aiAgentMaxToolRounds", R.string.ai_agent_max_tool_rounds,
                            AppConfig.aiAgentMaxToolRounds.toString(), ShowAgentMaxToolRoundsDialogRef(this)),
                        action("aiReadToolMode", R.string.ai_read_tool_mode, readToolModeLabel(),
                            ShowReadToolModeDialogRef(this)),
                        action("aiContextKeepMessages", R.string.ai_context_compression,
                            if (keep == 0) getString(R.string.ai_context_keep_all) else getString(R.string.ai_context_keep, keep),
                            ShowContextCompressionDialogRef(this)),
                    )
                ),
                SettingSectionSpec(
                    getString(R.string.ai_image), listOf(
                        action("aiImageProvider", R.string.ai_image_provider,
                            AppConfig.aiCurrentImageProvider?.displayName() ?: getString(R.string.ai_not_set),
                            ::showImageProviderDialog),
                    )
                ),
                SettingSectionSpec(
                    getString(R.string.ai_skills), listOf(
                        action("aiSkills", R.string.ai_skills,
                            skills.filter { it.enabled }.joinToString { it.name }.ifEmpty { getString(R.string.ai_not_set) },
                            ShowManageSkillsDialogRef(this)),
                        action("aiDefaultSkillUrl", R.string.ai_import_default_skill,
                            defaultSkillUrls.firstOrNull() ?: getString(R.string.ai_not_set),
                            ImportDefaultSkillRef(this)),
                    )
                ),
                SettingSectionSpec(
                    getString(R.string.ai_tools), listOf(
                        action("aiNativeTools", R.string.ai_native_tools,
                            AiToolRegistry.nativeTools.filter { it.meta.name !in AppConfig.aiDisabledNativeTools }
                                .joinToString { it.meta.label }, ShowManageNativeToolsDialogRef(this)),
                        action("aiMcpServers", R.string.ai_mcp_servers,
                            AppConfig.aiMcpServers.filter { it.enabled }.joinToString { it.name }
                                .ifEmpty { getString(R.string.ai_not_set) }, ShowManageMcpServersDialogRef(this)),
                        action("aiWorkspace", R.string.ai_workspace,
                            File(appCtx.filesDir, "ai_workspace").path, OpenAiWorkspaceRef(this)),
                    )
                ),
                SettingSectionSpec(
                    getString(R.string.ai_web_search), listOf(
                        action("aiTavilyApiKey", R.string.ai_tavily_api_key,
                            AppConfig.aiTavilyApiKey.let { if (it.isBlank()) getString(R.string.ai_not_set) else "${it.take(4)}…" },
                            ShowTavilyApiKeyDialogRef(this)),
                        action("aiTavilyBaseUrl", R.string.ai_tavily_base_url, AppConfig.aiTavilyBaseUrl,
                            ShowTavilyBaseUrlDialogRef(this)),
                        action("aiTavilyTopic", R.string.ai_tavily_topic, AppConfig.aiTavilyTopic,
                            ShowTavilyTopicDialogRef(this)),
                        action("aiTavilySearchDepth", R.string.ai_tavily_search_depth, AppConfig.aiTavilySearchDepth,
                            ShowTavilySearchDepthDialogRef(this)),
                        action("aiTavilyMaxResults", R.string.ai_tavily_max_results,
                            AppConfig.aiTavilyMaxResults.toString(), ShowTavilyMaxResultsDialogRef(this)),
                    )
                ),
            )
        )
    }

    /** The image providers: a tap makes one current; add one, or edit the current one. */
    private fun showImageProviderDialog() {
        // Read once; the dialog's row indices map into this list.
        val providers = AppConfig.aiImageProviders
        // Opens the provider editor with the id as the providerId extra. Add passes null, and so
        // does Edit when no current provider is set, so both then open the same way.
        val edit = { id: String? ->
            startActivity(Intent(requireContext(), AiImageProviderEditActivity::class.java).putExtra("providerId", id))
        }
        // Disabled providers keep their row, with a suffix. The checked row is the current
        // provider's index, or -1, which checks none, when no provider has the current id.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ai_image_provider)
            .setSingleChoiceItems(
                providers.map { if (it.enabled) it.displayName() else "${it.displayName()}（${getString(R.string.ai_image_provider_disabled)}）" }
                    .toTypedArray(),
                providers.indexOfFirst { it.id == AppConfig.aiCurrentImageProviderId }
            ) { dialog, which ->
                AppConfig.aiCurrentImageProviderId = providers[which].id
                // Rebuilds the page so the image provider summary shows the new choice.
                refreshSettings()
                dialog.dismiss()
            }
            .setPositiveButton(R.string.ai_image_provider_edit) { _, _ -> edit(AppConfig.aiCurrentImageProviderId) }
            .setNeutralButton(R.string.ai_image_provider_add) { _, _ -> edit(null) }
            .show()
    }

    /**
     * Only the stored value compact selects the compact label; any other value, including an unset
     * one, shows full.
     */
    private fun readToolModeLabel() = getString(
        if (AppConfig.aiReadToolMode == "compact") R.string.ai_read_tool_compact else R.string.ai_read_tool_full
    )

    /** A text setting edited in a one-field dialog; a blank text removes it. */
    private fun editText(title: Int, key: String, value: String) {
        // Text is trimmed before saving; blank input removes the key instead of storing an empty
        // string.
        requireContext().showComposeTextInputDialog(getString(title), defaultValue = value) { text ->
            prefs.edit { if (text.isBlank()) remove(key) else putString(key, text.trim()) }
        }
    }

    /** A number setting; what isn't a number leaves it as it is. */
    private fun editInt(title: Int, key: String, value: Int) {
        // Input is trimmed and then parsed: 12 with spaces saves 12, while abc or 1.5 are dropped
        // and the stored number stays. Numbers are saved as given, so 0 or -3 go through too.
        requireContext().showComposeTextInputDialog(getString(title), defaultValue = value.toString()) { text ->
            text.trim().toIntOrNull()?.let { prefs.edit { putInt(key, it) } }
        }
    }

    /**
     * values and labels are parallel lists: the label at an index is shown, and the value at the
     * same index is stored.
     */
    private fun choose(title: Int, key: String, values: List<String>, labels: List<String>, current: String) {
        // The current value's index is preselected; it is -1 when current is not among values.
        requireContext().showComposeChoiceListDialog(getString(title), labels, values.indexOf(current)) {
            prefs.edit { putString(key, values[it]) }
        }
    }

    fun showDefaultModelSettingsDialog() {
        val models = AppConfig.aiModelConfigs
        val current = AppConfig.aiCurrentModelConfig
        // The preselected row is found by equality with the current config and is -1 when there is
        // none.
        requireContext().showComposeChoiceListDialog(
            getString(R.string.ai_default_model),
            models.map { "${it.providerName} · ${it.model}" },
            models.indexOf(current)
        ) {
            // Only the chosen model's id is stored; the index maps into the models read above.
            AppConfig.aiCurrentModelId = models[it].id
        }
    }

    /** One server a line ("name url"); ticked ones are enabled. Servers keep their ids by url. */
    fun showManageMcpServersDialog() {
        // A snapshot of the stored servers; both the text lines and the check boxes are built from
        // it, so a check box index is a server's index in this list.
        val servers = AppConfig.aiMcpServers
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.ai_mcp_servers),
            labels = listOf(getString(R.string.ai_mcp_servers_hint)),
            values = listOf(servers.joinToString("\n") { "${it.name} ${it.url}" }),
            checkItems = servers.map { it.name },
            checkedItems = servers.indices.filter { servers[it].enabled }.toSet(),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel)
        ) { values, checked ->
            val edited = values[0].lines().mapNotNull { line ->
                val url = line.trim().substringAfterLast(' ').takeIf { it.startsWith("http") } ?: return@mapNotNull null
                val name = line.trim().substringBeforeLast(' ', "").trim().ifEmpty { url }
                // Servers are matched by url. A match keeps the stored server with the new name
                // and its box's state. With no match, -1 makes getOrNull return null, and a new
                // Server gets its default values. Lines removed from the text drop their servers,
                // and two lines with one url both copy the first match.
                val old = servers.indexOfFirst { it.url == url }
                servers.getOrNull(old)?.copy(name = name, enabled = checked[old])
                    ?: AiMcpClient.Server(name = name, url = url)
            }
            // The whole edited list replaces the stored one, saved as JSON.
            prefs.edit { putString("aiMcpServers", GSON.toJson(edited)) }
        }
    }

    /** Asks for the URL(s) of the default SKILL.md, fetches it and adds (or replaces) its skill. */
    fun importDefaultSkill() {
        // The field opens with the current URL setting, and the trimmed text is saved before
        // fetching, even if the fetch then fails.
        requireContext().showComposeTextInputDialog(
            getString(R.string.ai_default_skill_url), defaultValue = AppConfig.aiDefaultSkillUrl
        ) { text ->
            prefs.edit { putString("aiDefaultSkillUrl", text.trim()) }
            // Runs in the view's lifecycle scope, so the work is cancelled if the page's view is
            // destroyed; the fetch itself runs on the IO dispatcher.
            viewLifecycleOwner.lifecycleScope.launch {
                withContext(Dispatchers.IO) { fetchDefaultSkillResult() }.onSuccess { (url, body) ->
                    val skill = AiSkill.parse(body, url.substringBeforeLast('/').substringAfterLast('/'))
                    // Any skill with the same name is removed and the new one appended, so
                    // importing again replaces it instead of adding a duplicate.
                    AppConfig.aiSkills = AppConfig.aiSkills.filter { it.name != skill.name } + skill
                    refreshSettings()
                    toastOnUi(getString(R.string.ai_skill_imported, skill.name))
                }.onFailure {
                    // The toast uses the error's message, or the exception's text when it has
                    // none.
                    toastOnUi(getString(R.string.ai_skill_import_failed, it.message ?: it.toString()))
                }
            }
        }
    }

    fun showTavilyApiKeyDialog() = editText(R.string.ai_tavily_api_key, "aiTavilyApiKey", AppConfig.aiTavilyApiKey)

    fun showTavilyBaseUrlDialog() = editText(R.string.ai_tavily_base_url, "aiTavilyBaseUrl", AppConfig.aiTavilyBaseUrl)

    /**
     * The stored values and the shown labels are the same two words.
     */
    fun showTavilyTopicDialog() = choose(
        R.string.ai_tavily_topic, "aiTavilyTopic", listOf("general", "news"), listOf("general", "news"), AppConfig.aiTavilyTopic
    )

    fun showTavilySearchDepthDialog() = choose(
        R.string.ai_tavily_search_depth, "aiTavilySearchDepth", listOf("basic", "advanced"),
        listOf("basic", "advanced"), AppConfig.aiTavilySearchDepth
    )

    fun showTavilyMaxResultsDialog() = editInt(R.string.ai_tavily_max_results, "aiTavilyMaxResults", AppConfig.aiTavilyMaxResults)

    /** Ticked skills are enabled; unticked ones stay stored, off. */
    fun showManageSkillsDialog() {
        // Read once; checked[i] refers to the skill at index i of this list, and confirming
        // rewrites every skill's enabled flag from its box.
        val skills = AppConfig.aiSkills
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.ai_skills),
            labels = emptyList(),
            values = emptyList(),
            checkItems = skills.map { it.name },
            checkedItems = skills.indices.filter { skills[it].enabled }.toSet(),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel)
        ) { _, checked ->
            AppConfig.aiSkills = skills.mapIndexed { i, skill -> skill.copy(enabled = checked[i]) }
            // Rebuilds so the summary lists the skills now enabled.
            refreshSettings()
        }
    }

    /** The native tools by group (in [groupOrder]) and label; ticked ones are offered to the model. */
    fun showManageNativeToolsDialog() {
        // Tools are grouped by group, the groups ordered by the comparator built from this
        // fragment and the tools in each group by label. They are then flattened into one list
        // whose indices the check boxes share.
        val tools = AiToolRegistry.nativeTools.map { it.meta }.groupBy { it.group }
            .toSortedMap(AiConfigFragmentShowManageNativeToolsDialogCompareBy<String>(this))
            .flatMap { (_, metas) -> metas.sortedWith(AiConfigFragmentSortedByLabel<AiToolRegistry.ToolMeta>()) }
        // The names stored as disabled; a tool starts ticked when its name is not among them.
        val disabled = AppConfig.aiDisabledNativeTools
        // On confirm, the unticked tools' names become the whole disabled set, so names of tools
        // no longer registered drop out of it.
        showComposeTextFormDialogWithChecks(
            title = getString(R.string.ai_native_tools),
            labels = emptyList(),
            values = emptyList(),
            checkItems = tools.map { "${it.group} · ${it.label}" },
            checkedItems = tools.indices.filter { tools[it].name !in disabled }.toSet(),
            positiveText = getString(R.string.ok),
            negativeText = getString(R.string.cancel)
        ) { _, checked ->
            prefs.edit { putStringSet("aiDisabledNativeTools", tools.filterIndexed { i, _ -> !checked[i] }.map { it.name }.toSet()) }
        }
    }

    /** The files of the agent's workspaces; a tap opens one to read and edit. */
    fun openAiWorkspace() {
        // The root is resolved to its canonical path so that each file can be listed relative to
        // it.
        val root = AiWorkspaceTool.root("").canonicalFile
        // Every file under the root at any depth, listed by relative path in sorted order.
        val files = root.walkTopDown().filter { it.isFile }.map { it.relativeTo(root).path }.sorted().toList()
        // With no files, only a toast is shown and no dialog opens.
        if (files.isEmpty()) return requireContext().toastOnUi(R.string.ai_workspace_empty)
        showComposeActionListDialog(getString(R.string.ai_workspace), files) { index ->
            val file = File(root, files[index])
            // The file's whole text is loaded into the editor, and confirming overwrites the file
            // with the edited text.
            requireContext().showComposeTextInputDialog(files[index], defaultValue = file.readText()) {
                file.writeText(it)
            }
        }
    }

    fun showAgentMaxToolRoundsDialog() =
        editInt(R.string.ai_agent_max_tool_rounds, "aiAgentMaxToolRounds", AppConfig.aiAgentMaxToolRounds)

    /**
     * Stores full or compact; readToolModeLabel turns the stored value back into the summary.
     */
    fun showReadToolModeDialog() = choose(
        R.string.ai_read_tool_mode, "aiReadToolMode", listOf("full", "compact"),
        listOf(getString(R.string.ai_read_tool_full), getString(R.string.ai_read_tool_compact)), AppConfig.aiReadToolMode
    )

    /** How many of the last messages a chat sends; 0 sends all. */
    fun showContextCompressionDialog() =
        editInt(R.string.ai_context_compression, "aiContextKeepMessages", AppConfig.aiContextKeepMessages)
}
