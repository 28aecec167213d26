/*
 * Draws a group chip label showing the group name and its tag count, with semibold weight when
 * selected and medium otherwise.
 */
package io.legado.app.ui.main.bookshelf

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class GroupSelectorLabel(private val group: BookshelfTagGroupUi, private val selected: Boolean) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // A group named Fantasy with three tags shows "Fantasy · 3", and maxLines keeps long names on
    // one line.
    Text(text = "${group.groupName} · ${group.tags.size}", modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), fontSize = 13.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium, maxLines = 1) 
  }
}
