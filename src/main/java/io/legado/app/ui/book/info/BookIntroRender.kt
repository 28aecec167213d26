/*
 * Renders a book intro as markdown into a TextView. Parsing runs on the IO dispatcher through
 * BookIntroMarkdown, which also fills a shared ref with its Markwon instance. The text is then
 * applied on the calling context, and tapping an image opens a photo dialog with the current book
 * source URL. Finally the resulting text is handed to the activity and a relayout is scheduled.
 */
package io.legado.app.ui.book.info

import android.os.Build
import android.view.textclassifier.TextClassifier
import android.widget.TextView
import io.legado.app.ui.widget.dialog.PhotoDialog
import io.legado.app.utils.setMarkdown
import io.legado.app.utils.showDialogFragment
import io.noties.markwon.Markwon
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BookIntroRender(
    private val tvIntro: TextView,
    private val activity: BookInfoActivity,
    private val mark: String
) {

    suspend fun invoke() {
        // setTextClassifier exists only from API 26. The NO_OP classifier turns off text
        // classification on the intro.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvIntro.setTextClassifier(TextClassifier.NO_OP)
        }
        val markwonRef = Ref.ObjectRef<Markwon>()
        val textToSet = withContext(Dispatchers.IO) {
            BookIntroMarkdown(markwonRef, activity, activity, mark).invoke()
        }
        // The ref is filled inside the IO block, so it is non-null once withContext returns.
        tvIntro.setMarkdown(markwonRef.element!!, textToSet) { url ->
            activity.showDialogFragment(PhotoDialog(url, activity.viewModel.bookSource?.bookSourceUrl))
        }
        // Read back from the view so the activity gets the text exactly as setMarkdown applied it.
        val finalSpannable = tvIntro.text
        activity.setIntroContent(finalSpannable)
        activity.scheduleIntroContentRelayout()
    }
}
