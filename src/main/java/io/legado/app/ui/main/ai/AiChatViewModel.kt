package io.legado.app.ui.main.ai

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.legado.app.base.BaseViewModel
import io.legado.app.help.ai.AiChatService
import io.legado.app.help.ai.AiToolRegistry
import io.legado.app.help.config.AppConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Holds the open chat session: sends, streams the reply into it, retries into alternative replies,
 * stops, deletes, and stores the session after each change.
 */
class AiChatViewModel(application: Application) : BaseViewModel(application) {

    /** The messages shown: of each group of alternative replies only the selected one. */
    val messagesLiveData = MutableLiveData<List<AiChatMessage>>(emptyList())
    val requestingLiveData = MutableLiveData(false)
    /** What the request is doing, or its error. */
    val statusLiveData = MutableLiveData("")
    /** The id of a reply that just finished, for auto-speak. */
    val finishedLiveData = MutableLiveData<AiChatMessage?>()

    var session = AiChatSession()
        private set
    private var job: Job? = null

    fun loadSession(id: String?) {
        cancel()
        session = id?.let { AiChatSession.load(it) } ?: AiChatSession()
        publish()
    }

    fun newSession(companionId: String? = null) {
        cancel()
        session = AiChatSession(companionId = companionId)
        publish()
    }

    /** The ids of each variant group, in the order the replies were made. */
    fun variants(groupId: String): List<AiChatMessage> = session.messages.filter { it.variantGroupId == groupId }

    private fun visible(): List<AiChatMessage> = session.messages.filter { m ->
        val group = m.variantGroupId ?: return@filter true
        val all = variants(group)
        all.getOrNull(session.selectedVariants[group] ?: all.lastIndex) === m
    }

    /** Shows the session again, e.g. after another session was deleted from the drawer. */
    fun refresh() = publish()

    private fun publish() {
        messagesLiveData.postValue(visible().map { it.copy(steps = it.steps.map { s -> s.copy() }.toMutableList()) })
    }

    fun send(text: String): Boolean {
        if (text.isBlank() || requestingLiveData.value == true) return false
        session.messages += AiChatMessage("user", text.trim())
        if (session.title.isBlank()) session.title = text.trim().take(30)
        reply(UUID.randomUUID().toString())
        return true
    }

    /** Another reply to the question answered by the reply [messageId]; it is shown at once. */
    fun retry(messageId: String) {
        if (requestingLiveData.value == true) return
        val group = session.messages.firstOrNull { it.id == messageId }?.variantGroupId ?: return
        reply(group)
    }

    fun selectVariant(groupId: String, index: Int) {
        val total = variants(groupId).size
        if (index !in 0 until total) return
        session.selectedVariants[groupId] = index
        session.save()
        publish()
    }

    /** Removes the message [messageId] and everything after it. */
    fun deleteFromHere(messageId: String) {
        val running = job
        cancel()
        viewModelScope.launch {
            running?.join()
            val index = session.messages.indexOfFirst { it.id == messageId }
            if (index < 0) return@launch
            while (session.messages.size > index) session.messages.removeAt(index)
            session.selectedVariants.keys.retainAll(session.messages.mapNotNull { it.variantGroupId }.toSet())
            session.save()
            publish()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    private fun reply(group: String) {
        val history = visible().takeWhile { it.variantGroupId != group }.filter { !it.error }
        val answer = AiChatMessage("assistant", variantGroupId = group)
        session.messages.add(session.messages.indexOfLast { it.variantGroupId == group || it in history } + 1, answer)
        session.selectedVariants[group] = variants(group).lastIndex
        session.save()
        publish()
        requestingLiveData.value = true
        statusLiveData.value = ""
        val current = session
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                val request = systemMessages(history) + history.map { AiChatMessage(it.role, it.content) }
                    .let { m -> AppConfig.aiContextKeepMessages.takeIf { it > 0 }?.let { m.takeLast(it) } ?: m }
                answer.content = AiChatService.chatStream(
                    messages = request,
                    onChunk = { answer.content = it; publish() },
                    onThinking = { answer.reasoning = it; publish() },
                    onStatus = { statusLiveData.postValue(it) },
                    tools = if (AppConfig.aiAgentMode) AiToolRegistry.chatTools() + AiToolRegistry.resolveMcpTools() else emptyList(),
                    sessionId = session.id,
                    onToolStep = { step -> if (step !in answer.steps) answer.steps += step; publish() },
                )
                statusLiveData.postValue("")
                finishedLiveData.postValue(answer)
            } catch (e: CancellationException) {
                statusLiveData.postValue("已停止")
            } catch (e: Exception) {
                answer.error = true
                answer.content = answer.content.ifEmpty { e.message ?: e.toString() }
                statusLiveData.postValue(e.message ?: e.toString())
            } finally {
                answer.steps.forEach { it.pending = false }
                // a session deleted meanwhile stays deleted
                if (current === session || AiChatSession.load(current.id) != null) current.save()
                publish()
                requestingLiveData.postValue(false)
            }
        }
    }

    /**
     * The companion's part, and the world-book entries whose keywords came up in the last few
     * messages, and the enabled skills, as system messages ahead of the conversation.
     */
    private fun systemMessages(history: List<AiChatMessage>): List<AiChatMessage> {
        val companion = session.companionId?.let { id -> AiChatCompanionConfig.all().firstOrNull { it.id == id } }
        val recent = history.takeLast(4).joinToString("\n") { it.content }
        val lore = AiWorldBookConfig.matchEntries(AiWorldBookConfig.all(), recent)
            .joinToString("\n") { "【${it.title}】${it.content}" }
        return (listOfNotNull(
            companion?.systemPrompt()?.takeIf { it.isNotBlank() },
            lore.takeIf { it.isNotBlank() }?.let { "世界设定：\n$it" },
        ) + AppConfig.aiSkills.filter { it.enabled }.map { "技能「${it.name}」：\n${it.content}" }).map { AiChatMessage("system", it) }
    }
}
