/*
 * Renders one row of a lazy character list: it looks up the BookCharacter at the given index and
 * shows it with CharacterListCard. It first works out change flags for the item scope and the
 * index. It runs the body only when the composer says it must, and otherwise skips the group.
 * Three row callbacks bind the character to the open, edit and delete handlers. Each is kept in
 * composer memory and rebuilt only when its handler or the character instance changes. Remembered
 * slots are read in order, so the three blocks must stay in this sequence.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.legado.app.data.entities.BookCharacter

internal class CharacterManageItemContent(
    private val items: List<BookCharacter>,
    private val onOpenCard: (BookCharacter) -> Unit,
    private val onEdit: (BookCharacter) -> Unit,
    private val onDelete: (BookCharacter) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    @OptIn(androidx.compose.runtime.InternalComposeApi::class)
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Change flags for the item scope and the index
        var flags = changed
        // If the caller gave no status for the item scope in these two bits, the composer is
        // asked: 0b0010 marks it unchanged and 0b0100 marks it changed.
        if (changed and 0b0110 == 0) {
            flags = flags or if (!composer.changed(item)) {
                0b0010
            } else {
                0b0100
            }
        }
        // The same check for the index, using the 0b00110000 bits.
        if (changed and 0b00110000 == 0) {
            flags = flags or if (!composer.changed(index)) {
                0b00010000
            } else {
                0b00100000
            }
        }
        // The first argument is false only when the masked flags equal exactly 0b10010010.
        // Example: with both parameters unchanged and no 0b10000000 bit, the masked flags are
        // 0b00010010, so the body still runs.
        if (composer.shouldExecute(flags and 0b10010011 != 0b10010010, flags and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    flags,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if index is outside items.
            val character = items[index]
            // Opens a replace group for the row; endReplaceGroup below closes it on this branch.
            composer.startReplaceGroup(-1047149959)
            sourceInformation(
                composer,
                "CN(character)*335@12689L25,336@12753L21,337@12815L23,333@12581L283:BookCharacterComposeScreens.kt#fvxxvx"
            )
            sourceInformationMarkerStart(
                composer,
                1074602824,
                "CC(remember):BookCharacterComposeScreens.kt#9igjgp"
            )
            // The lambda is rebuilt when onOpenCard or the character instance changes, or when the
            // slot still holds Composer.Empty. Otherwise the stored lambda is reused, so
            // CharacterListCard gets a stable reference.
            val openChanged = composer.changed(onOpenCard) or composer.changedInstance(character)
            var rememberedOpen = composer.rememberedValue()
            if (openChanged || rememberedOpen === Composer.Empty) {
                rememberedOpen = { onOpenCard(character) }
                composer.updateRememberedValue(rememberedOpen)
            }
            val onOpen = rememberedOpen as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                1074604868,
                "CC(remember):BookCharacterComposeScreens.kt#9igjgp"
            )
            // Same caching as the open action, keyed on onEdit and character.
            val editChanged = composer.changed(onEdit) or composer.changedInstance(character)
            var rememberedEdit = composer.rememberedValue()
            if (editChanged || rememberedEdit === Composer.Empty) {
                rememberedEdit = { onEdit(character) }
                composer.updateRememberedValue(rememberedEdit)
            }
            val onEditAction = rememberedEdit as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                1074606854,
                "CC(remember):BookCharacterComposeScreens.kt#9igjgp"
            )
            // Same caching, keyed on onDelete and character.
            val deleteChanged = composer.changed(onDelete) or composer.changedInstance(character)
            var rememberedDelete = composer.rememberedValue()
            if (deleteChanged || rememberedDelete === Composer.Empty) {
                rememberedDelete = { onDelete(character) }
                composer.updateRememberedValue(rememberedDelete)
            }
            val onDeleteAction = rememberedDelete as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The final 0 gives the card no precomputed change flags.
            CharacterListCard(
                character,
                onOpen,
                onEditAction,
                onDeleteAction,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipping, the composer moves past this group and keeps what it showed last
            // time.
            composer.skipToGroupEnd()
        }
    }
}
