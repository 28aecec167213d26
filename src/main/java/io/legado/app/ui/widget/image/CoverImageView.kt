package io.legado.app.ui.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import io.legado.app.help.config.CoverCollectionManager

/**
 * A book cover. While no picture is loaded it shows a plain cover with the book's name and
 * author written on it; a book without a cover gets an image of the applied cover collection, with
 * its name and author written on it too.
 */
class CoverImageView(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** How large the written name is against the cover: big in previews, small in grids. */
    enum class CoverStyle(val nameScale: Float) {
        PREVIEW(0.15f),
        GRID(0.12f)
    }

    private var name: String? = null
    private var author: String? = null
    private var coverStyle = CoverStyle.GRID
    private var drawBookName = true
    private var drawBookAuthor = true
    private var defaultCover = false

    private val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    private val authorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xDDFFFFFF.toInt()
        textAlign = Paint.Align.CENTER
    }

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /**
     * Loads [path] for the book [name] by [author]. [sourceOrigin] is sent as the referer of the
     * request; covers of search results ([searchBook]) keep only their original data in the disk
     * cache. The load is tied to [fragment] when given, and is skipped once [lifecycle] is
     * destroyed.
     */
    fun load(
        path: String?,
        name: String?,
        author: String?,
        sourceOrigin: String?,
        style: CoverStyle,
        fragment: Fragment?,
        lifecycle: Lifecycle?,
        drawBookName: Boolean,
        drawBookAuthor: Boolean,
        searchBook: Boolean
    ) {
        this.name = name
        this.author = author
        this.coverStyle = style
        this.drawBookName = drawBookName
        this.drawBookAuthor = drawBookAuthor
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) return
        val manager = if (fragment != null && fragment.isAdded) Glide.with(fragment) else Glide.with(this)
        defaultCover = path.isNullOrBlank()
        val cover = path?.takeIf { it.isNotBlank() } ?: CoverCollectionManager.defaultCover(name, author)
        if (cover == null) {
            manager.clear(this)
            setImageDrawable(null)
            return
        }
        val model: Any = if (sourceOrigin.isNullOrBlank() || !cover.startsWith("http")) {
            cover
        } else {
            GlideUrl(cover, LazyHeaders.Builder().addHeader("Referer", sourceOrigin).build())
        }
        manager.load(model)
            .diskCacheStrategy(if (searchBook) DiskCacheStrategy.DATA else DiskCacheStrategy.AUTOMATIC)
            .into(this)
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null || defaultCover) {
            if (drawable == null) canvas.drawColor(DEFAULT_COVER_COLOR) else super.onDraw(canvas)
            val w = width.toFloat()
            val h = height.toFloat()
            if (drawBookName && !name.isNullOrBlank()) {
                namePaint.textSize = w * coverStyle.nameScale
                canvas.drawText(ellipsize(name!!, namePaint, w * 0.9f), w / 2f, h * 0.4f, namePaint)
            }
            if (drawBookAuthor && !author.isNullOrBlank()) {
                authorPaint.textSize = w * coverStyle.nameScale * 0.7f
                canvas.drawText(ellipsize(author!!, authorPaint, w * 0.9f), w / 2f, h * 0.6f, authorPaint)
            }
            return
        }
        super.onDraw(canvas)
    }

    private fun ellipsize(text: String, paint: Paint, maxWidth: Float): String {
        if (paint.measureText(text) <= maxWidth) return text
        val count = paint.breakText(text, true, maxWidth - paint.measureText("…"), null)
        return text.take(count) + "…"
    }

    private companion object {
        const val DEFAULT_COVER_COLOR = 0xFF8D9BA8.toInt()
    }
}
