/*
 * Looks up one word with the enabled dictionary rules inside a Compose dialog. The view model
 * loads all rules, the dialog keeps only the enabled ones and searches the first straight away.
 * rules, current and result are Compose state, so each search redraws the tab row and the answer.
 * On each recomposition the answer is parsed as HTML: its body text is shown, and every button
 * that has an onclick attribute becomes a text button that hands the current rule, the label and
 * the script back to the view model.
 */
package io.legado.app.ui.dict

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.viewModels
import io.legado.app.R
import io.legado.app.data.entities.DictRule
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import org.jsoup.Jsoup

/**
 * Looks up the word of the argument by each enabled dict rule: a tab per rule, the chosen rule's
 * answer below it. A `<button onclick="…">` of the answer becomes a button that runs its script.
 */
class DictDialog() : ComposeDialogFragment() {

    /**
     * The word goes into the arguments, so a fragment recreated by the system through the
     * no-argument constructor still has it.
     */
    constructor(word: String) : this() {
        arguments = Bundle().apply { putString("word", word) }
    }

    private val viewModel by viewModels<DictViewModel>()
    private var rules by mutableStateOf(emptyList<DictRule>())
    private var current by mutableStateOf<DictRule?>(null)
    private var result by mutableStateOf("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no word argument, an empty string is looked up.
        val word = arguments?.getString("word").orEmpty()
        viewModel.initData { all ->
            rules = all.filter { it.enabled }
            // search returns Unit, so the let gives a non-null value whenever a rule exists; the
            // empty-rules message is set only when no enabled rule is left.
            rules.firstOrNull()?.let { search(it, word) } ?: run { result = getString(R.string.dict_rule_empty) }
        }
        return ComposeView(requireContext()).apply {
            // Ties the composition to the lifecycle of the view tree, so it is disposed with the
            // dialog's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LegadoComposeTheme {
                    val style = rememberAppDialogStyle()
                    // Parsed again whenever result changes.
                    val doc = Jsoup.parse(result)
                    val buttons = doc.select("button[onclick]")
                    AppDialogFrame(
                        title = word,
                        actions = {
                            TextButton(onClick = { dismissAllowingStateLoss() }) { Text(stringResource(R.string.cancel)) }
                        },
                    ) {
                        Row(Modifier.horizontalScroll(rememberScrollState())) {
                            rules.forEach { rule ->
                                TextButton(onClick = { search(rule, word) }) {
                                    // The tab of the rule whose answer is shown is drawn bold.
                                    Text(rule.name, fontWeight = if (rule == current) FontWeight.Bold else null)
                                }
                            }
                        }
                        // When the parsed body has no text, the raw result string is shown
                        // instead.
                        Text(doc.body().wholeText().ifBlank { result }.trim(), color = style.primaryText)
                        buttons.forEach { button ->
                            val rule = current ?: return@forEach
                            TextButton(onClick = { viewModel.onButtonClick(rule, button.text(), button.attr("onclick")) }) {
                                Text(button.text())
                            }
                        }
                    }
                }
            }
        }
    }

    private fun search(rule: DictRule, word: String) {
        // The tab highlight and a loading text are set at once; the callback later replaces the
        // text with the answer.
        current = rule
        result = getString(R.string.loading)
        viewModel.dict(rule, word) { result = it }
    }
}
