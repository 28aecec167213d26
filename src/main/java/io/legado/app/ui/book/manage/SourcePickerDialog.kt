package io.legado.app.ui.book.manage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.legado.app.R
import io.legado.app.data.entities.BookSourcePart
import io.legado.app.ui.widget.compose.AppDialogFrame
import io.legado.app.ui.widget.compose.AppDialogStyle
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.LegadoMiuixCard
import io.legado.app.ui.widget.compose.LegadoMiuixPalette
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette

/**
 * Stateless: the caller owns the query and the list shown, and this only reports edits, picks and
 * button presses.
 */
@Composable
private fun SourcePickerContent(
    query: String,
    onQueryChange: (String) -> Unit,
    sources: List<BookSourcePart>,
    onPickSource: (BookSourcePart) -> Unit,
    onConfigDelay: () -> Unit,
    onCancel: () -> Unit,
) {
    val appDialog = rememberAppDialogStyle()
    val miuixPalette = appDialog.toMiuixPalette()
    AppDialogFrame(
        title = "选择书源",
        scrollable = false,
        actions = {
            LegadoMiuixActionButton(
                text = stringResource(R.string.change_source_delay),
                palette = miuixPalette,
                onClick = onConfigDelay,
                cornerRadius = appDialog.actionRadius,
            )
            LegadoMiuixActionButton(
                text = stringResource(R.string.cancel),
                palette = miuixPalette,
                onClick = onCancel,
                cornerRadius = appDialog.actionRadius,
            )
        },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("搜索") },
                textStyle = LocalTextStyle.current.copy(
                    color = appDialog.primaryText,
                    fontFamily = appDialog.bodyFontFamily,
                ),
                shape = RoundedCornerShape(appDialog.actionRadius),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = appDialog.primaryText,
                    unfocusedTextColor = appDialog.primaryText,
                    focusedContainerColor = appDialog.fieldSurface,
                    unfocusedContainerColor = appDialog.fieldSurface,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    cursorColor = appDialog.accent,
                    focusedLabelColor = appDialog.accent,
                    unfocusedLabelColor = appDialog.secondaryText,
                ),
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The fixed 420dp height gives the lazy list a bounded size to scroll within, since
            // the frame is told not to scroll.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(420.dp),
            ) {
                // Keys must be unique within the list, so two sources with the same bookSourceUrl
                // would make the lazy list throw. Keying by URL keeps each row's state tied to its
                // source when the list changes.
                items(sources.size, key = { sources[it].bookSourceUrl }) { index ->
                    val source = sources[index]
                    // The lambda passes the captured source rather than the index, so a pick still
                    // refers to the row that was tapped.
                    SourceRow(source.disPlayNameGroup, { onPickSource(source) }, appDialog)
                    // The 1dp gap keeps neighbouring cards visually apart.
                    Spacer(modifier = Modifier.height(1.dp))
                }
            }
        }
    }
}

@Composable
private fun SourceRow(
    displayText: String,
    onClick: () -> Unit,
    style: AppDialogStyle,
) {
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    LegadoMiuixCard(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(style.actionRadius))
            .clickable(onClick = onClick),
        containerColor = style.fieldSurface,
        contentColor = style.primaryText,
        shape = style.actionRadius,
        padding = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Text(
            text = displayText,
            color = style.primaryText,
            fontSize = 14.sp,
            fontFamily = style.bodyFontFamily,
        )
    }
}
