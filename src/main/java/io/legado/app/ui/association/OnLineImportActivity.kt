/*
 * Reads the import text from the intent's URI on the IO dispatcher, then parses it as JSON and
 * picks an import dialog from the keys of its first object. Http and https links go through
 * fetchImportText; any other scheme is read directly with a 16 MiB cap. A failed read or an
 * unrecognised text shows a toast and finishes the activity, so this host never stays open without
 * a dialog.
 */
package io.legado.app.ui.association

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonParser
import io.legado.app.R
import io.legado.app.base.BaseActivity
import io.legado.app.databinding.ActivityTranslucenceBinding
import io.legado.app.utils.readBytes
import io.legado.app.utils.showDialogFragment
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opened with a rules file or an http(s) link: reads the rules (links through the private-network
 * guard) and shows the import dialog of their kind (dictionary, replace or TXT TOC rules), which
 * closes this translucent host when it closes.
 */
class OnLineImportActivity : BaseActivity<ActivityTranslucenceBinding>() {

    override val binding: ActivityTranslucenceBinding by viewBindingActivity()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // On re-creation the fragment manager restores the dialog already shown, so the text is
        // not read again.
        if (savedInstanceState != null) return
        val uri = intent.data ?: return finish()
        lifecycleScope.launch {
            val text = runCatching {
                withContext(Dispatchers.IO) {
                    // The scheme check ignores case, and a null scheme matches neither, so it
                    // falls through to readBytes.
                    if (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) {
                        fetchImportText(uri.toString())
                    } else String(uri.readBytes(this@OnLineImportActivity, 16L * 1024 * 1024))
                }
            }.getOrElse {
                // Any read or download error is shown by its message, and the empty host closes.
                toastOnUi(it.localizedMessage)
                return@launch finish()
            }
            val json = runCatching { JsonParser.parseString(text) }.getOrNull()
            // For an array, only the first element decides the kind. A lone object is used itself.
            // A primitive, an empty array or text that is not JSON ends as null and shows the
            // wrong-format toast. For example, [{"pattern":…}] opens the replace-rule dialog.
            val first = (if (json?.isJsonArray == true) json.asJsonArray.firstOrNull() else json)
                ?.takeIf { it.isJsonObject }?.asJsonObject
            // The keys are tested in this order, so an object holding both showRule and pattern
            // opens the dictionary dialog. Each dialog gets the whole text, not just the first
            // object.
            when {
                first == null -> null
                first.has("showRule") -> ImportDictRuleDialog(text, true)
                first.has("pattern") -> ImportReplaceRuleDialog(text, true)
                first.has("rule") -> ImportTxtTocRuleDialog(text, true)
                else -> null
            }?.let { showDialogFragment(it) } ?: run {
                toastOnUi(R.string.wrong_format)
                finish()
            }
        }
    }
}
