/*
 * Keeps one shared composable lambda that draws an 18 dp vertical spacer as a lazy list item, so
 * every use reuses the same instance.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$AiChatScreenKt` {
    internal val `lambda$1211557495`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(18.dp))
    }
}
