/*
 * Filters the gallery avatar picker live as the user types. After each edit it stores the trimmed
 * text in the shared query holder. It then reapplies the filter over the full image list with the
 * current group.
 */
package io.legado.app.ui.book.character

import android.text.Editable
import android.text.TextWatcher
import io.legado.app.data.entities.AiGeneratedImage
import kotlin.jvm.internal.Ref

internal class BookCharacterEditActivityShowGalleryAvatarPickerTextWatcher(
    private val query: Ref.ObjectRef<String>,
    private val adapter: BookCharacterEditActivity.GalleryAvatarAdapter,
    private val images: List<AiGeneratedImage>,
    private val currentGroupId: Ref.ObjectRef<String?>
) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null editable gives an empty query.
        query.element = s?.toString().orEmpty().trim()
        BookCharacterEditActivity.showGalleryAvatarPickerApplyFilter(adapter, images, currentGroupId, query)
    }
}
