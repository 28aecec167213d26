/*
 * Wraps each image span of the parsed markdown in a clickable span over the same range. It then
 * renders the text through Markwon with link movement, so that taps reach those spans.
 */
package io.legado.app.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import io.noties.markwon.Markwon
import io.noties.markwon.image.AsyncDrawableSpan

/**
 * Shows the parsed [markdown] in this view; each image becomes clickable and hands its
 * destination to [onImageClick].
 */
fun TextView.setMarkdown(markwon: Markwon, markdown: Spanned, onImageClick: (String) -> Unit) {
    // A Spanned may be immutable, so it is copied into a SpannableString only in that case, which
    // lets setSpan attach the click spans.
    val text = markdown as? Spannable ?: SpannableString(markdown)
    text.getSpans(0, text.length, AsyncDrawableSpan::class.java).forEach { span ->
        val url = span.drawable.destination
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onImageClick(url)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    markwon.setParsedMarkdown(this, text)
    // Without LinkMovementMethod the view ignores ClickableSpan taps, so no image would react.
    movementMethod = LinkMovementMethod.getInstance()
}
