/*
 * Shows a bottom card with an AI summary of the current chapter. load hashes the chapter text with
 * MD5 and keys the cache by book url, chapter position and model id. A cached row with the same
 * hash is shown at once unless regeneration was asked for. Otherwise the model is asked through a
 * streaming chat whose chunks replace the text, and the result is upserted into the chapter
 * summary table. Each load, close and detach cancels the running job.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookAiChapterSummary
import io.legado.app.help.ai.AiChatService
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.theme.backgroundColor
import io.legado.app.model.ReadBook
import io.legado.app.ui.main.ai.AiChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.MessageDigest

/**
 * The reader's AI chapter summary: the summary of the chapter being read, from the summary cache
 * while the chapter's text and the model are the same, else asked of the model (streamed) and
 * cached; "重新生成" asks again.
 */
class ReadAiSummaryPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Main-thread scope, so the coroutine sets the views directly and moves only database work to
     * IO.
     */
    private val scope = MainScope()
    private var job: Job? = null
    val tvTitle = TextView(context).apply { textSize = 16f }
    val tvSummary = TextView(context).apply { textSize = 14f }
    private val tvRegenerate = TextView(context).apply { setText(R.string.read_ai_regenerate) }
    private val tvClose = TextView(context).apply { setText(R.string.close) }

    init {
        // A tap outside the card closes the panel; the card is clickable, so taps on it don't
        // reach this listener.
        setOnClickListener { close() }
        val pad = (12 * resources.displayMetrics.density).toInt()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(context.backgroundColor)
            isClickable = true
            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(tvTitle, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(tvRegenerate.apply { setPadding(pad, 0, pad, 0) })
                addView(tvClose)
            })
            addView(ScrollView(context).apply { addView(tvSummary) }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        // The card is pinned to the bottom at half the screen height.
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.heightPixels * 0.5f).toInt(), Gravity.BOTTOM))
        // Regenerate skips the cache but still reads the cached row, keeping its createdAt.
        tvRegenerate.setOnClickListener { load(true) }
        tvClose.setOnClickListener { close() }
    }

    fun show() {
        isVisible = true
        load(false)
    }

    /**
     * Cancelling here stops a request in flight, so no partial summary is cached.
     */
    fun close() {
        isVisible = false
        job?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
    }

    private fun load(refresh: Boolean) {
        val book = ReadBook.book ?: return
        val chapter = ReadBook.curTextChapter ?: return
        // The ask model comes before the current chat model; with neither, the key ends in null
        // and an empty model id is stored.
        val model = AppConfig.aiAskModelConfig ?: AppConfig.aiCurrentModelConfig
        val text = chapter.text
        // Lowercase hex of the MD5 of the text, two digits per byte (0x0A gives 0a); changed text
        // no longer matches the cached hash.
        val hash = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        // The key has no hash in it, so a summary of changed text overwrites the old row.
        val cacheKey = "${book.bookUrl}#${chapter.position}#${model?.id}"
        tvTitle.text = context.getString(R.string.read_ai_summary) + " · " + chapter.title
        // Cancels the previous load so two loads don't write the same views.
        job?.cancel()
        job = scope.launch {
            val cached = withContext(Dispatchers.IO) { appDb.bookAiChapterSummaryDao.get(cacheKey) }
            // A hit shows the cached summary with a cached note and skips the model.
            if (!refresh && cached != null && cached.contentHash == hash) {
                tvSummary.text = cached.summary + "\n" + context.getString(R.string.read_ai_summary_cached)
                return@launch
            }
            tvSummary.setText(R.string.read_ai_summary_loading)
            try {
                // Each chunk replaces the whole text and is posted to the UI thread.
                val summary = AiChatService.chatStream(
                    messages = listOf(
                        AiChatMessage("system", "你是读书助手，用简洁的中文总结小说章节的情节、人物和要点。"),
                        AiChatMessage("user", "《${book.name}》${chapter.title}\n\n$text\n\n请总结这一章。"),
                    ),
                    onChunk = { part -> post { tvSummary.text = part } },
                    providerOverride = model,
                )
                // The returned summary replaces the last chunk shown.
                tvSummary.text = summary
                val now = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    // createdAt comes from the earlier row when there is one; updatedAt is now.
                    appDb.bookAiChapterSummaryDao.upsert(
                        BookAiChapterSummary(
                            cacheKey, book.bookUrl, book.name, chapter.position, chapter.chapter.url, chapter.title, hash,
                            model?.id.orEmpty(), model?.displayName().orEmpty(), summary, cached?.createdAt ?: now, now
                        )
                    )
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so a cancel isn't shown as an error message.
                throw e
            } catch (e: Exception) {
                // Any other failure shows its message in place of the summary, and nothing is
                // cached.
                tvSummary.text = e.message ?: e.toString()
            }
        }
    }
}
