/*
 * Builds a Markwon renderer with Glide image loading, HTML support and table support, then
 * converts the intro markdown into a Spanned. The renderer is stored in the shared ref so the
 * caller can reuse the same instance when setting the text.
 */
package io.legado.app.ui.book.info

import android.text.Spanned
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.glide.GlideImagesPlugin
import kotlin.jvm.internal.Ref

internal class BookIntroMarkdown(
    private val markwonRef: Ref.ObjectRef<Markwon>,
    private val context: BookInfoActivity,
    private val activity: BookInfoActivity,
    private val mark: String
) {

    suspend operator fun invoke(): Spanned {
        val markwon = Markwon.builder(context)
            .usePlugin(
                GlideImagesPlugin.create(
                    Glide.with(context).applyDefaultRequestOptions(
                        RequestOptions()
                            .override(activity.imgAvailableWidth)
                            .encodeQuality(88)
                    )
                )
            )
            .usePlugin(HtmlPlugin.create())
            .usePlugin(TablePlugin.create(context))
            .build()
        // Must be set before returning, because BookIntroRender reads markwonRef.element with !!
        // after this call.
        markwonRef.element = markwon
        return markwonRef.element!!.toMarkdown(mark)
    }
}
