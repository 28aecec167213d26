/*
 * Loads the paragraph rule whose id arrives in the "id" extra into the form, off the main thread,
 * and keeps it in rule. When no rule is found, rule stays null and the form starts empty. save()
 * checks the form, then builds the stored entity on IO: either a copy of the loaded rule with the
 * form's values, or a new rule ordered after the highest existing order. A loaded rule is updated
 * and a new one is inserted. The activity closes once the write is done.
 */
package io.legado.app.ui.book.read.config

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.databinding.ActivityParagraphRuleEditBinding
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the paragraph rule of the extra "id" (none: a new rule at the end): name, script,
 * timeout, jsLib, login url and ui, cookies. "Save" stores it and closes.
 */
class ParagraphRuleEditActivity : AppCompatActivity() {

    private val binding by lazy { ActivityParagraphRuleEditBinding.inflate(layoutInflater) }
    private var rule: ParagraphRule? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.toolbar.menu.add(R.string.save).setOnMenuItemClickListener {
            save()
            true
        }
        // A missing extra gives 0.
        val id = intent.getLongExtra("id", 0L)
        lifecycleScope.launch {
            // When no rule comes back, the method returns early and leaves the form empty, so
            // saving will insert a new rule.
            val old = withContext(Dispatchers.IO) { appDb.paragraphRuleDao.get(id) } ?: return@launch
            rule = old
            binding.etName.setText(old.name)
            binding.etScript.setText(old.script)
            binding.etTimeout.setText(old.timeout.toString())
            binding.etJsLib.setText(old.jsLib)
            binding.etLoginUrl.setText(old.loginUrl)
            binding.etLoginUi.setText(old.loginUi)
            // A null enabledCookieJar leaves the box unchecked.
            binding.cbIsEnableCookie.isChecked = old.enabledCookieJar == true
        }
    }

    /**
     * The name is trimmed and must not be empty, and the script must contain a non-blank
     * character; otherwise the method shows a toast and stores nothing.
     */
    private fun save() {
        val name = binding.etName.text?.toString()?.trim().orEmpty()
        val script = binding.etScript.text?.toString().orEmpty()
        if (name.isEmpty() || script.isBlank()) {
            toastOnUi(R.string.wrong_format)
            return
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // A new rule's order is the highest order plus 1: with orders 0 and 3 it gets 4,
                // and with no rules it gets 0. copy keeps the loaded rule's id and any fields the
                // form does not show. A non-numeric timeout becomes 0, and blank optional fields
                // become null.
                val edited = (rule ?: ParagraphRule(order = appDb.paragraphRuleDao.all().maxOfOrNull { it.order }?.plus(1) ?: 0)).copy(
                    name = name,
                    script = script,
                    timeout = binding.etTimeout.text?.toString()?.toLongOrNull() ?: 0L,
                    jsLib = binding.etJsLib.text?.toString()?.takeIf { it.isNotBlank() },
                    loginUrl = binding.etLoginUrl.text?.toString()?.takeIf { it.isNotBlank() },
                    loginUi = binding.etLoginUi.text?.toString()?.takeIf { it.isNotBlank() },
                    enabledCookieJar = binding.cbIsEnableCookie.isChecked,
                    updateTime = System.currentTimeMillis(),
                )
                // Chooses insert or update by whether a rule was loaded in onCreate.
                if (rule == null) appDb.paragraphRuleDao.insert(edited) else appDb.paragraphRuleDao.update(edited)
            }
            // Runs back on the main thread after the IO block finishes.
            toastOnUi(R.string.success)
            finish()
        }
    }
}
