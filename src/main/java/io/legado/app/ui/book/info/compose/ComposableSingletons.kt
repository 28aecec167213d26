/*
 * Holds three ready-made composable lambdas, each showing one localized label: move up, move down
 * and the alias quick action.
 */
package io.legado.app.ui.book.info.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.legado.app.R

internal object ComposableSingletons {
    /**
     * The RowScope receiver lets this be passed as row-scoped slot content, such as a Material3
     * button's content.
     */
    val moveUpLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.move_up))
    }
    val moveDownLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.move_down))
    }
    /**
     * Has no receiver, so it fits any plain composable slot.
     */
    val aliasLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.book_info_quick_action_alias))
    }
}
