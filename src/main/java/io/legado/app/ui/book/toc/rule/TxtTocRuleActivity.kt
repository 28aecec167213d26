package io.legado.app.ui.book.toc.rule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.TxtTocRule
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import io.legado.app.utils.showDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The TXT TOC rules: a tap edits one, its menu deletes it; "add" makes one. */
class TxtTocRuleActivity : AppCompatActivity() {

    private var rules by mutableStateOf(emptyList<TxtTocRule>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent {
            LegadoComposeTheme {
                val palette = rememberAppManagementPalette()
                Column(Modifier.fillMaxSize()) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(getString(R.string.txt_toc_rule), Modifier.weight(1f), color = palette.settings.primaryText, fontSize = 16.sp)
                        TextButton(onClick = { showDialogFragment(TxtTocRuleEditDialog(null)) }) { Text(getString(R.string.add)) }
                    }
                    AppManagementLazyColumn(palette, Modifier.fillMaxSize()) {
                        items(rules, key = { it.id }) { rule ->
                            AppManagementListRow(
                                title = rule.name,
                                palette = palette,
                                subtitle = rule.rule,
                                onClick = { showDialogFragment(TxtTocRuleEditDialog(rule.id)) },
                                moreActions = listOf(AppManagementMenuAction(getString(R.string.delete)) {
                                    update { appDb.txtTocRuleDao.delete(rule.id) }
                                }),
                            )
                        }
                    }
                }
            }
        } })
        loadRules()
    }

    fun loadRules() = update {}

    private fun update(block: () -> Unit) {
        lifecycleScope.launch {
            rules = withContext(Dispatchers.IO) {
                block()
                appDb.txtTocRuleDao.getAll()
            }
        }
    }
}
