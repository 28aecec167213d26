package io.legado.app.ui.main.ai

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.legado.app.databinding.ActivityAiChatBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.dialogs.alert
import io.legado.app.R
import io.legado.app.ui.config.AiProviderManageActivity
import io.legado.app.ui.main.ai.compose.AiChatScreen
import io.legado.app.ui.main.ai.compose.AiChatScreenActions
import io.legado.app.ui.main.ai.compose.aiComposeStyle

/**
 * The AI chat: a conversation with the current model, streamed, with retries as alternative
 * replies; opened from the main screen's AI row and floating ball.
 */
class AiChatActivity : AppCompatActivity() {

    val binding by lazy { ActivityAiChatBinding.inflate(layoutInflater) }
    val viewModel by viewModels<AiChatViewModel>()
    private var title by mutableStateOf("")
    private var modelName by mutableStateOf("")
    private var autoSpeak by mutableStateOf(AppConfig.aiAutoSpeak)
    private var tts: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (savedInstanceState == null) viewModel.loadSession(AiChatSession.all().firstOrNull()?.id)
        upTitle()
        viewModel.messagesLiveData.observe(this) { upTitle() }
        viewModel.finishedLiveData.observe(this) { answer ->
            if (answer != null && autoSpeak && !answer.error) speak(answer.content)
        }
        val actions = AiChatScreenActions(
            onSend = DispatchSendReference(this),
            onRetry = DispatchRetryMessageReference(this),
            onCancel = CancelCurrentRequestReference(this),
            onDeleteFromHere = ConfirmDeleteMessageFromHereReference(this),
            onSelectVariant = SelectAssistantVariantReference(this),
            onSpeakMessage = { id -> viewModel.messagesLiveData.value?.firstOrNull { it.id == id }?.let { speak(it.content) } },
            onToggleAutoSpeak = ToggleAutoSpeakReference(this),
            onNewChat = StartNewChatFromMenuReference(this),
            onOpenHistory = OpenHistoryFromMenuReference(this),
            onShowModelSelector = ShowModelSelectorDialogReference(this),
            onShowAgentMode = ShowAgentModeDialogReference(this),
            onOpenWorldBooks = { startActivity(Intent(this, AiWorldBookManageActivity::class.java)) },
        )
        binding.composeRoot.setContent {
            AiChatScreen(viewModel, title, modelName, autoSpeak, aiComposeStyle(this), actions)
        }
    }

    override fun onResume() {
        super.onResume()
        upTitle()
    }

    override fun onDestroy() {
        tts?.shutdown()
        super.onDestroy()
    }

    private fun upTitle() {
        title = viewModel.session.title.ifBlank { getString(R.string.ai_chat) }
        modelName = AppConfig.aiCurrentModelConfig?.displayName().orEmpty()
    }

    fun dispatchSend(text: String): Boolean = viewModel.send(text)

    fun dispatchRetryMessage(messageId: String) = viewModel.retry(messageId)

    fun cancelCurrentRequest() = viewModel.cancel()

    fun confirmDeleteMessageFromHere(messageId: String) {
        alert(R.string.delete, R.string.ai_delete_from_here_msg) {
            positiveButton(R.string.ok) { viewModel.deleteFromHere(messageId) }
            negativeButton(R.string.cancel)
        }
    }

    fun selectAssistantVariant(groupId: String, index: Int) = viewModel.selectVariant(groupId, index)

    fun toggleAutoSpeak() {
        autoSpeak = !autoSpeak
        AppConfig.aiAutoSpeak = autoSpeak
    }

    private fun speak(text: String) {
        if (text.isBlank()) return
        tts?.let {
            it.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ai_chat")
            return
        }
        tts = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ai_chat")
        }
    }

    fun startNewChatFromMenu() = viewModel.newSession()

    fun openHistoryFromMenu() {
        val sessions = AiChatSession.all()
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_chat_history)
            .setItems(sessions.map { it.title.ifBlank { getString(R.string.ai_chat) } }.toTypedArray()) { _, which ->
                loadSessionFromDrawer(sessions[which].id)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun loadSessionFromDrawer(sessionId: String) {
        viewModel.loadSession(sessionId)
        upTitle()
    }

    fun showModelSelectorDialog() {
        val models = AppConfig.aiModelConfigs
        val current = models.indexOfFirst { it.id == AppConfig.aiCurrentModelConfig?.id }
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_select_model)
            .setSingleChoiceItems(models.map { it.displayName() }.toTypedArray(), current) { dialog, which ->
                AppConfig.aiCurrentModelId = models[which].id
                upTitle()
                dialog.dismiss()
            }
            .setNeutralButton(R.string.ai_manage_models) { _, _ ->
                startActivity(Intent(this, AiProviderManageActivity::class.java))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showAgentModeDialog() {
        val options = arrayOf(getString(R.string.ai_agent_mode_on), getString(R.string.ai_agent_mode_off))
        AlertDialog.Builder(this)
            .setTitle(R.string.ai_agent_mode)
            .setSingleChoiceItems(options, if (AppConfig.aiAgentMode) 0 else 1) { dialog, which ->
                AppConfig.aiAgentMode = which == 0
                dialog.dismiss()
            }
            .show()
    }
}
