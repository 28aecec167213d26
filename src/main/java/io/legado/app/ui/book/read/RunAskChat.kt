/*
 * Streams one ask reply through AiChatService.chatStream and returns the String that call
 * produces. Each non-blank answer or reasoning chunk first updates the keep-alive entry for
 * keepAliveId, then is handed to post to change panel state. Status messages always go through
 * post, blank or not. Search, read tools, MCP servers, skills and the ask model all come from the
 * panel's current settings and AppConfig at call time.
 */
package io.legado.app.ui.book.read

import io.legado.app.help.ai.AiAgentStateStore
import io.legado.app.help.ai.AiChatService
import io.legado.app.help.ai.AiMemoryContext
import io.legado.app.help.ai.AiTaskKeepAlive
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.AiChatMessage

internal suspend fun ReadAiFloatingPanel.runAskChat(
    requestMessages: List<AiChatMessage>,
    agentRun: AiAgentStateStore.Run,
    memoryContext: AiMemoryContext,
    keepAliveId: String,
    requestSessionId: String
): String {
    return AiChatService.chatStream(
        messages = requestMessages,
        onChunk = { text ->
            if (text.isNotBlank()) {
                // Blank chunks are dropped here, so streamingAssistantContent keeps its last
                // non-blank text.
                AiTaskKeepAlive.update(keepAliveId, progress = text)
                post {
                    streamingAssistantContent = text
                    // While history is showing, the text is only stored and not rendered.
                    if (!showingHistory) renderCurrentSession()
                }
            }
        },
        onThinking = { reasoning ->
            if (reasoning.isNotBlank()) {
                AiTaskKeepAlive.update(keepAliveId, thinking = reasoning)
                // Reasoning is filed under requestSessionId, captured at call time, not the
                // session current when post runs.
                post { upsertThinkingStatus(requestSessionId, reasoning) }
            }
        },
        onStatus = { status ->
            post { upsertStatus(requestSessionId, status) }
        },
        enableSearch = searchEnabled,
        tools = if (readToolsEnabled) AiToolRegistry.resolveReadTools() else emptyList(),
        mcpTools = AiToolRegistry.resolveMcpTools(windowMcpServerIds),
        providerOverride = AppConfig.aiAskModelConfig,
        skills = activeWindowSkills(),
        agentRun = agentRun,
        memoryContext = memoryContext
    )
}
