/*
 * Lets the user enter a provider, fetch its model ids and add chosen ones to the stored model
 * list. The stored models and the current id are copied into Compose state when the activity is
 * created, and each change writes both the state and AppConfig. A non-null fetched list opens the
 * selector, and dismissing it sets fetched back to null.
 */
package io.legado.app.ui.config

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import io.legado.app.databinding.ActivityAiProviderManageBinding
import io.legado.app.help.ai.AiChatService
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.AiModelConfig
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import kotlinx.coroutines.launch

/**
 * The chat models: add a provider, fetch its models and add one or several; a tap on a model makes
 * it the current one.
 */
class AiProviderManageActivity : AppCompatActivity() {

    private val binding by lazy { ActivityAiProviderManageBinding.inflate(layoutInflater) }
    /**
     * Starts from the stored list; addModels writes every change back to AppConfig.
     */
    private var models by mutableStateOf(AppConfig.aiModelConfigs)
    private var currentId by mutableStateOf(AppConfig.aiCurrentModelConfig?.id)
    /**
     * Null keeps the selector closed; a fetched list opens it.
     */
    private var fetched by mutableStateOf<List<String>?>(null)
    /**
     * Shown under the form when not blank and cleared at the start of each fetch.
     */
    private var error by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.composeRoot.setContent {
            val style = rememberAppDialogStyle()
            val name = remember { mutableStateOf("") }
            val baseUrl = remember { mutableStateOf("") }
            val apiKey = remember { mutableStateOf("") }
            // Built from the trimmed fields at each call, so a fetch or an add uses what the form
            // holds at that moment.
            val provider = { AiModelConfig(providerName = name.value.trim(), baseUrl = baseUrl.value.trim(), apiKey = apiKey.value.trim()) }
            Column(Modifier.fillMaxSize()) {
                AiProviderForm(name, baseUrl, apiKey, error, style) { fetchModels(provider()) }
                AiModelManageTab(models, currentId, style) { setCurrent(it.id) }
            }
            fetched?.let { ids ->
                val existing = models.filter { it.baseUrl == baseUrl.value.trim() }.map { it.model }.toSet()
                // Picked ids are added in fetched order, not in the order they were picked.
                FetchedModelSelector(ids, existing, style, onDismiss = { fetched = null },
                    onAddSingle = { addModels(provider(), listOf(it)) },
                    onAddSelected = { addModels(provider(), ids.filter { id -> id in it }) })
            }
        }
    }

    private fun fetchModels(provider: AiModelConfig) {
        error = ""
        lifecycleScope.launch {
            // On success the returned ids open the selector; on failure the message, or the
            // exception's text, is shown under the form.
            runCatching { AiChatService.fetchModels(provider) }
                .onSuccess { fetched = it }
                .onFailure { error = it.message ?: it.toString() }
        }
    }

    private fun addModels(provider: AiModelConfig, ids: List<String>) {
        // Ids already stored for the same base URL are skipped, and each new one gets a random
        // UUID as its id. For example, with gpt-x stored for a URL, adding gpt-x and gpt-y from it
        // adds only gpt-y.
        val added = ids.filter { id -> models.none { it.baseUrl == provider.baseUrl && it.model == id } }
            .map { provider.copy(id = java.util.UUID.randomUUID().toString(), model = it) }
        models = models + added
        AppConfig.aiModelConfigs = models
        // The first added model becomes current only when none was set before.
        if (currentId == null) added.firstOrNull()?.let { setCurrent(it.id) }
    }

    /**
     * Keeps the screen's mark and the stored setting in step.
     */
    private fun setCurrent(id: String) {
        currentId = id
        AppConfig.aiCurrentModelId = id
    }
}
