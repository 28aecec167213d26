@file:Suppress("unused", "UNCHECKED_CAST")

package io.legado.app.ui.book.character.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas of the character screens, keyed like the compiler's singletons.
internal object ComposableSingletonsBookCharacterComposeScreens {
    /**
     * The false flag leaves these lambdas untracked, which fits because none captures state. Each
     * key must stay distinct within this object.
     */
    private val noCharactersCard = composableLambdaInstance(
        -1318129364, false,
        @Composable fun LazyItemScope.() {
            EmptyCharacterCard(
                "还没有角色，先添加主角或重要角色。"
            )
        }
    )

    private val addButtonText = composableLambdaInstance(
        -1243095574, false,
        @Composable fun RowScope.() {
            Text(
                text = "添加"
            )
        }
    )

    private val closeButtonText = composableLambdaInstance(
        449942314, false,
        @Composable fun RowScope.() {
            Text(
                text = "关闭"
            )
        }
    )

    private val editButtonText = composableLambdaInstance(
        430401192, false,
        @Composable fun RowScope.() {
            Text(
                text = "编辑"
            )
        }
    )

    /**
     * Draws nothing. It fills a row slot that needs a value but should show no content.
     */
    private val emptyRowContent = composableLambdaInstance(
        -261153771, false,
        @Composable fun RowScope.() {
        }
    )

    /**
     * Shown for an empty category, unlike the whole-book empty card above.
     */
    private val noCharactersInGroupCard = composableLambdaInstance(
        -548466804, false,
        @Composable fun LazyItemScope.() {
            EmptyCharacterCard(
                "这个分类还没有角色。"
            )
        }
    )

    /**
     * JvmName fixes the getter names that callers link against, so renaming one breaks them. A
     * negative key's sign becomes "_", e.g. -261153771 gives _261153771.
     */
    val lambda261153771: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$_261153771\$app_appRelease")
        get() = emptyRowContent as @Composable RowScope.() -> Unit

    val lambda1318129364: @Composable LazyItemScope.() -> Unit
        @JvmName("getLambda\$_1318129364\$app_appRelease")
        get() = noCharactersCard as @Composable LazyItemScope.() -> Unit

    val lambda548466804: @Composable LazyItemScope.() -> Unit
        @JvmName("getLambda\$_548466804\$app_appRelease")
        get() = noCharactersInGroupCard as @Composable LazyItemScope.() -> Unit

    val lambda1243095574: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$_1243095574\$app_appRelease")
        get() = addButtonText as @Composable RowScope.() -> Unit

    /**
     * Positive keys get no prefix in the getter name.
     */
    val lambda430401192: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$430401192\$app_appRelease")
        get() = editButtonText as @Composable RowScope.() -> Unit

    val lambda449942314: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$449942314\$app_appRelease")
        get() = closeButtonText as @Composable RowScope.() -> Unit

}
