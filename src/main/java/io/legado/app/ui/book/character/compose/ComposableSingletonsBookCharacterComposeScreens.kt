@file:Suppress("unused", "UNCHECKED_CAST")

package io.legado.app.ui.book.character.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of the character screens, one instance each, read through the getters below.
internal object ComposableSingletonsBookCharacterComposeScreens {
    /**
     * None of these lambdas captures state, so each is one instance for the object's life.
     */
    private val noCharactersCard: @Composable LazyItemScope.() -> Unit = @Composable fun LazyItemScope.() {
            EmptyCharacterCard(
                "还没有角色，先添加主角或重要角色。"
            )
        }

    private val addButtonText: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
            Text(
                text = "添加"
            )
        }

    private val closeButtonText: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
            Text(
                text = "关闭"
            )
        }

    private val editButtonText: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
            Text(
                text = "编辑"
            )
        }

    /**
     * Draws nothing. It fills a row slot that needs a value but should show no content.
     */
    private val emptyRowContent: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        }

    /**
     * Shown for an empty category, unlike the whole-book empty card above.
     */
    private val noCharactersInGroupCard: @Composable LazyItemScope.() -> Unit = @Composable fun LazyItemScope.() {
            EmptyCharacterCard(
                "这个分类还没有角色。"
            )
        }

    /**
     * JvmName fixes the getter names that callers link against, so renaming one breaks them. A
     * negative key's sign becomes "_", e.g. -261153771 gives _261153771.
     */
    val lambda261153771: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$_261153771\$app_appRelease")
        get() = emptyRowContent

    val lambda1318129364: @Composable LazyItemScope.() -> Unit
        @JvmName("getLambda\$_1318129364\$app_appRelease")
        get() = noCharactersCard

    val lambda548466804: @Composable LazyItemScope.() -> Unit
        @JvmName("getLambda\$_548466804\$app_appRelease")
        get() = noCharactersInGroupCard

    val lambda1243095574: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$_1243095574\$app_appRelease")
        get() = addButtonText

    /**
     * Positive keys get no prefix in the getter name.
     */
    val lambda430401192: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$430401192\$app_appRelease")
        get() = editButtonText

    val lambda449942314: @Composable RowScope.() -> Unit
        @JvmName("getLambda\$449942314\$app_appRelease")
        get() = closeButtonText

}
