/*
 * Provides six fixed composable content lambdas for the character screens: three button labels, an
 * empty row slot, and two list-item cards built on EmptyCharacterCard. Each private field is
 * created once when the object is first used, and its public getter returns that stored field, so
 * every read yields the same instance.
 */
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
            // Renders EmptyCharacterCard with a fixed literal message; the LazyItemScope receiver
            // means this lambda is only usable as an item inside a lazy list.
            EmptyCharacterCard(
                "还没有角色，先添加主角或重要角色。"
            )
        }

    /**
     * The label is a literal string, not a string resource, so it does not follow the app's
     * locale.
     */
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
     * Draws nothing, for a RowScope slot that must be supplied but should show no content.
     */
    private val emptyRowContent: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        }

    /**
     * Same card as noCharactersCard, but with a different fixed message.
     */
    private val noCharactersInGroupCard: @Composable LazyItemScope.() -> Unit = @Composable fun LazyItemScope.() {
            EmptyCharacterCard(
                "这个分类还没有角色。"
            )
        }

    /**
     * Each getter returns the stored field and never builds a new lambda.
     */
    val emptyRow: @Composable RowScope.() -> Unit
        get() = emptyRowContent

    val noCharacters: @Composable LazyItemScope.() -> Unit
        get() = noCharactersCard

    val noCharactersInGroup: @Composable LazyItemScope.() -> Unit
        get() = noCharactersInGroupCard

    val addButton: @Composable RowScope.() -> Unit
        get() = addButtonText

    val editButton: @Composable RowScope.() -> Unit
        get() = editButtonText

    val closeButton: @Composable RowScope.() -> Unit
        get() = closeButtonText

}
