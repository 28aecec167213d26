/*
 * Edits one image generation provider on a copy of its stored entry, or on a new entry. The result
 * is written back into AppConfig.aiImageProviders only when saving passes validation. The plain
 * fields are read from the text views at save time. The longer texts (default params, style
 * prompt, script, JS library) are written into the copy at once by their own dialogs. The type
 * toggle switches between the OpenAI-compatible form and the JS rule form, and upType shows the
 * matching controls.
 */
package io.legado.app.ui.main.ai

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.databinding.ActivityAiImageProviderEditBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.utils.toastOnUi

/**
 * Adds or edits an image generation provider (extra "providerId" to edit one): an OpenAI-compatible
 * endpoint or a JS rule. Saving keeps it in AppConfig.aiImageProviders; the first one saved becomes
 * the current one.
 */
class AiImageProviderEditActivity : AppCompatActivity() {

    val binding by lazy { ActivityAiImageProviderEditBinding.inflate(layoutInflater) }
    private lateinit var config: AiImageProviderConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Copying means edits touch only this instance until save. An unknown id falls back to a
        // fresh provider with a new id.
        config = intent.getStringExtra("providerId")
            ?.let { id -> AppConfig.aiImageProviders.firstOrNull { it.id == id } }?.copy()
            ?: AiImageProviderConfig()
        binding.run {
            etName.setText(config.name)
            etBaseUrl.setText(config.baseUrl)
            etApiKey.setText(config.apiKey)
            etModel.setText(config.model)
            etHeaders.setText(config.headers.orEmpty())
            etTimeout.setText(config.timeout.toString())
            cbEnabled.isChecked = config.enabled
            tvType.setOnClickListener {
                // The toggle writes either TYPE_OPENAI or an empty type. isJs treats any type
                // other than TYPE_OPENAI as JS.
                config.type = if (isJs()) AiImageProviderConfig.TYPE_OPENAI else ""
                upType()
            }
            btnParams.setOnClickListener {
                editText(R.string.ai_image_provider_params, config.defaultParamsJson) { config.defaultParamsJson = it }
            }
            btnStylePrompt.setOnClickListener {
                editText(R.string.ai_image_provider_style_prompt, config.stylePrompt) { config.stylePrompt = it }
            }
            btnScript.setOnClickListener {
                editText(R.string.ai_image_provider_script, config.script) { config.script = it }
            }
            btnJsLib.setOnClickListener {
                // A blank library is stored as null.
                editText(R.string.ai_image_provider_js_lib, config.jsLib.orEmpty()) { config.jsLib = it.ifBlank { null } }
            }
            btnSave.setOnClickListener { save() }
        }
        upType()
    }

    /** The JS rule type is the one AiImageService runs through its JS branch. */
    private fun isJs() = config.type != AiImageProviderConfig.TYPE_OPENAI

    private fun upType() = binding.run {
        tvType.text = getString(R.string.ai_image_provider_type, getString(if (isJs()) R.string.ai_image_type_js else R.string.ai_image_type_openai))
        // The OpenAI fields are hidden for a JS rule, and the script and library buttons are
        // hidden for an OpenAI endpoint.
        openaiGroup.isVisible = !isJs()
        btnScript.isVisible = isJs()
        btnJsLib.isVisible = isJs()
    }

    /**
     * The entered text is trimmed before it reaches onDone. Cancel leaves the value as it was.
     */
    private fun editText(title: Int, value: String, onDone: (String) -> Unit) {
        val edit = EditText(this).apply { setText(value) }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton(R.string.ok) { _, _ -> onDone(edit.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun save() {
        binding.run {
            config.name = etName.text.toString().trim()
            config.baseUrl = etBaseUrl.text.toString().trim()
            config.apiKey = etApiKey.text.toString().trim()
            config.model = etModel.text.toString().trim()
            config.headers = etHeaders.text.toString().trim().ifBlank { null }
            // Text that isn't a whole number keeps the earlier timeout. The 10 to 600 second range
            // is applied only later, by validTimeout.
            config.timeout = etTimeout.text.toString().toIntOrNull() ?: config.timeout
            config.enabled = cbEnabled.isChecked
        }
        // A JS rule needs a script and an OpenAI endpoint needs a base URL. If the required one is
        // blank, the screen stays open and nothing is stored.
        if (if (isJs()) config.script.isBlank() else config.baseUrl.isBlank()) {
            toastOnUi(if (isJs()) R.string.ai_image_provider_script_empty else R.string.ai_image_provider_base_url_empty)
            return
        }
        val list = AppConfig.aiImageProviders
        // A provider with an existing id replaces that entry in place, keeping its position. A new
        // one is appended.
        AppConfig.aiImageProviders = if (list.any { it.id == config.id }) {
            list.map { if (it.id == config.id) config else it }
        } else list + config
        // The saved provider becomes the current one only when AppConfig reports no current
        // provider and this one is enabled.
        if (AppConfig.aiCurrentImageProvider == null && config.enabled) AppConfig.aiCurrentImageProviderId = config.id
        finish()
    }
}
