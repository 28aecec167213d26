/*
 * Compose pieces for the provider screen: the provider form, the list of added models and a dialog
 * listing fetched model ids. They store nothing themselves: the form writes into state owned by
 * its caller, and each choice goes back through callbacks. The selector keeps its own selection
 * state, which starts over each time the dialog enters composition.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.main.ai.AiModelConfig
import io.legado.app.ui.widget.compose.AppDialogStyle

/** A long press (or the box) starts picking several; the mode ends with the last one unpicked. */
fun toggleSelection(selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>, id: String) {
    // Toggles membership: from {}, toggling a gives {a} and turns selection mode on; toggling a
    // again gives {} and turns it off, since the mode follows whether anything is picked.
    selectedIds.value = if (id in selectedIds.value) selectedIds.value - id else selectedIds.value + id
    selectionMode.value = selectedIds.value.isNotEmpty()
}

@Composable
fun AiModelItem(model: AiModelConfig, checked: Boolean, style: AppDialogStyle, onClick: () -> Unit) {
    // The whole row and the radio button fire the same callback.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = checked, onClick = onClick)
        Column {
            Text(model.model, color = style.primaryText, fontSize = 15.sp)
            // A blank provider name falls back to the base URL.
            Text(model.providerName.ifBlank { model.baseUrl }, color = style.secondaryText, fontSize = 12.sp)
        }
    }
}

@Composable
fun FetchedModelRow(
    id: String, alreadyAdded: Boolean, isSelected: Boolean, selectionMode: Boolean, style: AppDialogStyle,
    onClick: () -> Unit, onToggle: () -> Unit,
) {
    // The row and the check box have separate callbacks: a tap on the row goes to onClick, and the
    // box goes to onToggle.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = isSelected, onCheckedChange = { onToggle() })
        // The id takes the accent color only while picking and only when it is picked.
        Text(id, color = if (selectionMode && isSelected) style.accent else style.primaryText, modifier = Modifier.weight(1f))
        // Marks ids the caller already has for this base URL; they can still be picked.
        if (alreadyAdded) Text("已添加", color = style.secondaryText, fontSize = 12.sp)
    }
}

/** The models added, the current one checked; a tap makes a model current. */
@Composable
fun AiModelManageTab(models: List<AiModelConfig>, currentModelId: String?, style: AppDialogStyle, onModelClick: (AiModelConfig) -> Unit) {
    // Row content is built from the list and the current id, then looked up by index for each row.
    val content = AiModelListItemContent(models, currentModelId, style, onModelClick)
    LazyColumn(Modifier.fillMaxSize()) {
        // Rows are keyed by model id, so ids must be distinct, since duplicate keys make the lazy
        // list throw.
        items(
            count = models.size,
            key = AiModelManageTabKeyAt({ it.id }, models),
            contentType = AiModelManageTabContentTypeAt(AiModelManageTabNoKey, models),
        ) { index -> content(this, index) }
    }
}

/** The ids a provider serves: a tap adds one and closes; the boxes pick several to add at once. */
@Composable
fun FetchedModelSelector(
    ids: List<String>, existingIds: Set<String>, style: AppDialogStyle,
    onDismiss: () -> Unit, onAddSingle: (String) -> Unit, onAddSelected: (Set<String>) -> Unit,
) {
    // Remembered inside the dialog, so picks are lost once it leaves composition.
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val selectionMode = remember { mutableStateOf(false) }
    val content = FetchedModelSelectorListItem(ids, existingIds, style, onDismiss, onAddSingle, selectedIds, selectionMode)
    // The list is capped at 360dp tall and scrolls. Confirm appears only while picking; it closes
    // first and then passes the picked set. Cancel or dismissing only closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择模型") },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // Keyed by the id strings themselves, so the fetched list must hold no duplicates.
                items(
                    count = ids.size,
                    key = FetchedModelSelectorKeyAt({ it }, ids),
                    contentType = FetchedModelSelectorContentTypeAt(FetchedModelSelectorNoKey, ids),
                ) { index -> content(this, index) }
            }
        },
        confirmButton = {
            if (selectionMode.value) TextButton(onClick = { onDismiss(); onAddSelected(selectedIds.value) }) {
                // The label counts the picked ids.
                Text("添加 ${selectedIds.value.size} 个")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** A provider's address and key, and the button that fetches its models. */
@Composable
fun AiProviderForm(
    name: MutableState<String>, baseUrl: MutableState<String>, apiKey: MutableState<String>, error: String,
    style: AppDialogStyle, onFetch: () -> Unit,
) {
    // Each field writes straight into the caller's state, which the caller trims when it builds
    // the provider.
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        OutlinedTextField(name.value, { name.value = it }, label = { Text("服务商名称") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(baseUrl.value, { baseUrl.value = it }, label = { Text("接口地址") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(apiKey.value, { apiKey.value = it }, label = { Text("API Key") }, modifier = Modifier.fillMaxWidth())
        // An error from the last fetch is shown in the accent color.
        if (error.isNotBlank()) Text(error, color = style.accent, fontSize = 12.sp)
        TextButton(onClick = onFetch) { Text("获取模型") }
    }
}
