/*
 * Holds fixed composable lambdas that are reused as single instances: a 16 dp spacer item for a
 * lazy list, a search hint text and a save label for a row.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$AiWorldBookManageScreenKt` {
    internal val `lambda$-532683048`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The hint asks the user to search world books, entries and keywords.
     */
    internal val `lambda$932841080`: @Composable (() -> Unit) = {
        Text("搜索世界书、条目、关键词")
    }

    internal val `lambda$1292347363`: @Composable (RowScope.() -> Unit) = {
        Text("保存")
    }
}
