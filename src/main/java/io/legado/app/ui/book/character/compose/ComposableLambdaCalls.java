package io.legado.app.ui.book.character.compose;

import androidx.compose.runtime.Composer;
import io.legado.app.data.entities.BookCharacter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The character card called in its compiled form, with the composer and change flags given by
 * hand, as the list's compiled item content calls it; Kotlin source can't call a composable so.
 */
final class ComposableLambdaCalls {

    private ComposableLambdaCalls() {
    }

    static void characterCard(BookCharacter character, Function0<Unit> onOpen, Function0<Unit> onEdit,
                              Function0<Unit> onDelete, Composer composer, int changed) {
        BookCharacterComposeScreensKt.CharacterCard(character, onOpen, onEdit, onDelete, composer, changed);
    }
}
