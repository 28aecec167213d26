/*
 * Fills one reading page's header and footer tips and content from a TextChapter, then overlays
 * Lottie templates: one animated tip per bar and, on a chapter's first page, an animated chapter
 * title. Templates load in coroutines on advancedTipScope. Each refresh bumps a generation, so a
 * result that finishes after a newer refresh is dropped. Composed titles are cached by key so a
 * page showing the same title again skips parsing. Detaching cancels pending jobs, and attaching
 * runs both refreshes again.
 */
package io.legado.app.ui.book.read.page

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.TextDelegate
import io.legado.app.help.config.AdvancedTitleConfig
import io.legado.app.help.config.AdvancedTitlePackageManager
import org.json.JSONObject
import androidx.core.view.OneShotPreDrawListener
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieImageAsset
import io.legado.app.R
import io.legado.app.databinding.ViewBookPageBinding
import io.legado.app.help.config.AdvancedTipConfig
import io.legado.app.help.config.AdvancedTipSlot
import io.legado.app.help.coroutine.Coroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.book.read.page.provider.ChapterProvider

/**
 * One reading page: the header tips (chapter title), the content and the footer tips (chapter
 * and page progress).
 */
class PageView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val binding = ViewBookPageBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The header shows msg first, then the chapter title, then the book name. Positions are shown
     * 1-based, so chapter position 4 reads as 5.
     */
    fun setContent(textChapter: TextChapter?, pageIndex: Int, msg: String?) = binding.run {
        val page = textChapter?.getPage(pageIndex)
        contentTextView.setContent(page)
        tvHeaderLeft.text = msg ?: textChapter?.title ?: ReadBook.book?.name.orEmpty()
        tvFooterLeft.text = if (textChapter == null) "" else
            context.getString(R.string.page_progress, textChapter.position + 1, textChapter.chapterSize)
        // page is non-null only when textChapter is, so the page count here comes from the same
        // chapter.
        tvFooterRight.text = if (page == null) "" else
            context.getString(R.string.page_progress, pageIndex + 1, textChapter.pageSize)
        upAdvancedTips()
        // The title overlay gets a title only on page 0 with no message. Any other case passes
        // null, which hides it.
        upAdvancedTitle(textChapter?.takeIf { pageIndex == 0 && msg == null }?.title)
    }

    /** One request to draw a tip slot's template; a newer request ([generation]) makes it stale. */
    class AdvancedTipRequestToken(val slot: AdvancedTipSlot, val compositionKey: String, val generation: Int)

    /**
     * Keeps a composition and the resolver made for it together, so both are set on the view at
     * once.
     */
    class PreparedAdvancedTipComposition(
        val composition: LottieComposition,
        val imageAssetResolver: LottieImageAssetResolver,
    )

    /**
     * Gives the template's images at the size the tip is drawn: embedded pictures are decoded,
     * the [generatedAssets] (no picture of their own) are drawn as blank images of their size.
     */
    inner class LottieImageAssetResolver(
        private val requestedWidth: Int,
        private val requestedHeight: Int,
        private val nativeWidth: Int,
        private val nativeHeight: Int,
        private val generatedAssets: Set<String>,
    ) : ImageAssetDelegate {

        /**
         * Filled by prepareCompositionImages and read by fetchBitmap, keyed by asset id.
         */
        private val bitmaps = HashMap<String, Bitmap>()

        /**
         * Scales proportionally in Long to keep the product from overflowing Int, then clamps to
         * 1..4096. For example, size 200 with requested 540 and native 1080 gives 100.
         */
        private fun scaled(size: Int, requested: Int, native: Int) =
            (size.toLong() * requested / native).toInt().coerceIn(1, 4096)

        /**
         * Must run before Lottie asks for images. A data: asset whose payload fails to decode, or
         * a non-data asset not in generatedAssets, gets no bitmap, so fetchBitmap returns null for
         * it.
         */
        fun prepareCompositionImages(composition: LottieComposition) {
            composition.images.values.forEach { asset ->
                val width = scaled(asset.width, requestedWidth, nativeWidth)
                val height = scaled(asset.height, requestedHeight, nativeHeight)
                val bitmap = if (asset.id in generatedAssets) {
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                } else {
                    // Only the text after the first comma, the Base64 payload of the data URI, is
                    // decoded.
                    asset.fileName.takeIf { it.startsWith("data:") }?.substringAfter(',')
                        ?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
                        ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                        ?.let { Bitmap.createScaledBitmap(it, width, height, true) }
                } ?: return@forEach
                bitmaps[asset.id] = bitmap
            }
        }

        override fun fetchBitmap(asset: LottieImageAsset): Bitmap? = bitmaps[asset.id]
    }

    /**
     * Shared by the tip and title loads. onDetachedFromWindow cancels only its children, so the
     * scope stays usable after reattaching.
     */
    private val advancedTipScope = MainScope()
    /**
     * Remembered so that onAttachedToWindow can request the same title again.
     */
    private var lastAdvancedTitle: String? = null
    /**
     * Bumped by each upAdvancedTips call. Tokens carrying an older value are rejected.
     */
    private var advancedTipGeneration = 0

    /**
     * Detaching cancelled the pending loads, so both overlays are requested again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        upAdvancedTips()
        upAdvancedTitle(lastAdvancedTitle)
    }

    override fun onDetachedFromWindow() {
        advancedTipScope.coroutineContext.cancelChildren()
        // Cleared after cancelling so later refreshes do not cancel finished jobs again.
        advancedTipJobs.clear()
        super.onDetachedFromWindow()
    }
    /**
     * Holds the key of the slot each bar currently draws from a template. Slots without a template
     * have no entry.
     */
    private val advancedTipKeys = HashMap<AdvancedTipSlot, String>()
    /**
     * One pending load per Lottie view. A new load cancels the one it replaces.
     */
    private val advancedTipJobs = HashMap<LottieAnimationView, Coroutine<PreparedAdvancedTipComposition?>>()

    private fun classicTip(slot: AdvancedTipSlot) = when (slot) {
        AdvancedTipSlot.HEADER_LEFT -> binding.tvHeaderLeft
        AdvancedTipSlot.HEADER_MIDDLE -> binding.tvHeaderMiddle
        AdvancedTipSlot.HEADER_RIGHT -> binding.tvHeaderRight
        AdvancedTipSlot.FOOTER_LEFT -> binding.tvFooterLeft
        AdvancedTipSlot.FOOTER_MIDDLE -> binding.tvFooterMiddle
        AdvancedTipSlot.FOOTER_RIGHT -> binding.tvFooterRight
    }

    fun acceptsAdvancedTipRequest(token: AdvancedTipRequestToken) = token.generation == advancedTipGeneration

    fun advancedTipKey(slot: AdvancedTipSlot): String? = advancedTipKeys[slot]

    fun setClassicTipFallbackVisible(slot: AdvancedTipSlot, visible: Boolean) {
        classicTip(slot).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** The page's look changed: it is drawn again. */
    fun markSnapDirty() = invalidate()

    /**
     * Draws the applied tip template: per bar (header, footer) the first slot that the template
     * fills is drawn by the bar's Lottie view, aligned to the slot's side, in place of its
     * classic tip; the classic tip shows until the animation is ready, and again without a template.
     */
    private fun upAdvancedTips() {
        // Both bars share one generation, so a later refresh invalidates the pending loads of
        // both.
        val generation = ++advancedTipGeneration
        // The first three slot entries go to the header view and the rest to the footer view.
        upAdvancedTip(binding.advancedHeaderLottie, AdvancedTipSlot.entries.take(3), generation)
        upAdvancedTip(binding.advancedFooterLottie, AdvancedTipSlot.entries.drop(3), generation)
    }

    private fun upAdvancedTip(lottieView: LottieAnimationView, slots: List<AdvancedTipSlot>, generation: Int) {
        // Only the first slot with a template in each bar is drawn animated. Later filled slots in
        // that bar are ignored.
        val slot = slots.firstOrNull { AdvancedTipConfig.rawDocument(it) != null }
        // Every slot's classic tip is made visible first. The chosen slot's tip is hidden again
        // only once its animation is ready.
        slots.forEach { if (it != slot) advancedTipKeys.remove(it); setClassicTipFallbackVisible(it, true) }
        // With no template, the tag is cleared so that a template added later is loaded fresh
        // rather than treated as already shown.
        if (slot == null) {
            advancedTipJobs.remove(lottieView)?.cancel()
            lottieView.tag = null
            lottieView.visibility = View.GONE
            return
        }
        // The template file's modification time is part of the key, so editing the file forces a
        // reload.
        val key = "advancedTip:${AdvancedTipConfig.activeFile.lastModified()}:${slot.key}"
        advancedTipKeys[slot] = key
        val token = AdvancedTipRequestToken(slot, key, generation)
        // The same key is already composed, so the classic tip is hidden without reloading.
        if (lottieView.tag == key && lottieView.composition != null) {
            setClassicTipFallbackVisible(slot, false)
            return
        }
        // The alignment follows the slot's place in its bar. Ordinal 4 gives 4 % 3 = 1, so that
        // slot is centred.
        lottieView.scaleType = when (slot.ordinal % 3) {
            0 -> ImageView.ScaleType.FIT_START
            1 -> ImageView.ScaleType.FIT_CENTER
            else -> ImageView.ScaleType.FIT_END
        }
        // The height is null while the bar is not laid out yet.
        val barHeight = (lottieView.parent as View).height.takeIf { it > 0 }
        advancedTipJobs.remove(lottieView)?.cancel()
        advancedTipJobs[lottieView] = Coroutine.async(advancedTipScope) {
            upAdvancedTipLottie(slot, key, this@PageView, null, barHeight)
        }.onSuccess { prepared ->
            if (prepared == null || !acceptsAdvancedTipRequest(token)) return@onSuccess
            // The tag is set so the next refresh with the same key returns early at the check
            // above.
            lottieView.tag = key
            lottieView.setImageAssetDelegate(prepared.imageAssetResolver)
            lottieView.setComposition(prepared.composition)
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.visibility = View.VISIBLE
            lottieView.playAnimation()
            // OneShotPreDrawListener runs the runnable once, just before the view's next draw, and
            // passes it the request token.
            OneShotPreDrawListener.add(lottieView, AdvancedTipPreDrawRunnable(lottieView, this@PageView, token, lottieView))
            lottieView.invalidate()
        }
    }

    /**
     * When upViewSize returns true, the book content is loaded again so chapters are laid out for
     * the new content size.
     */
    internal fun onContentSizeChanged(width: Int, height: Int) {
        if (ChapterProvider.upViewSize(width, height)) ReadBook.loadContent()
    }

    /** The applied title template as drawn for one chapter title: its two texts and height. */
    class AdvancedTitleRenderConfig(val key: String, val title: String, val first: String, val second: String, val heightFactor: Int)

    class CommittedAdvancedTitle(val composition: LottieComposition, val config: AdvancedTitleRenderConfig)

    /** Lets only the newest title request reach the views. */
    class AdvancedTitleRequestGate {
        private var generation = 0
        var presentedKey: String? = null
            private set

        /**
         * Earlier tokens stop being accepted: a token with generation 4 is rejected once next
         * returns 5.
         */
        fun next(): Int {
            presentedKey = null
            return ++generation
        }

        fun accepts(token: AdvancedTitleRequestToken) = token.generation == generation

        /** The request's title is on screen; false when a newer request owns the views. */
        fun markPresented(token: AdvancedTitleRequestToken): Boolean {
            if (!accepts(token)) return false
            presentedKey = token.compositionKey
            return true
        }
    }

    /** An advanced title of the scroll mode, at [y] on the page. */
    class ScrollAdvTitle(val y: Float)

    val advancedTitleRequestGate = AdvancedTitleRequestGate()
    /**
     * Indexed by AdvancedTitleSlot ordinal, with one entry per slot.
     */
    val advancedTitleImagePrepareJobs = arrayOfNulls<Coroutine<Boolean>>(AdvancedTitleSlot.entries.size)
    /**
     * Caches the committed composition and config by title key.
     */
    private val committedAdvancedTitles = CommittedAdvancedTitlesMap()

    /** Cuts [title] by the template's rule into its two texts. */
    private fun splitTitle(title: String, rule: AdvancedTitleConfig.SplitRule): Pair<String, String> = when (rule) {
        /**
         * For example, FIRST_SPACE turns " Part 1  Dawn" into "Part" and "1  Dawn", and a title
         * with no space gives an empty second part. CHAPTER_NUMBER splits "第十二章 风起" into "第十二章"
         * and "风起", and keeps the whole title when it does not match.
         */
        AdvancedTitleConfig.SplitRule.NONE -> title to ""
        AdvancedTitleConfig.SplitRule.FIRST_SPACE ->
            title.trim().split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
        AdvancedTitleConfig.SplitRule.CHAPTER_NUMBER ->
            Regex("^\\s*(第[^章节回卷集部篇]+[章节回卷集部篇])\\s*(.*)$").find(title)
                ?.let { it.groupValues[1] to it.groupValues[2] } ?: (title to "")
    }

    /**
     * Draws the chapter title on the chapter's first page with the applied title template: the
     * template's text layers "{title}", "{1}" and "{2}" take the title and its two parts; the
     * plain fallback text shows until the animation is drawn, and the overlay leaves without a
     * template or on other pages.
     */
    private fun upAdvancedTitle(title: String?) {
        // The title is stored before the early return, so reattaching replays a blank or missing
        // title too.
        lastAdvancedTitle = title
        val generation = advancedTitleRequestGate.next()
        // The previous request's image preparation is cancelled, since its result would no longer
        // be accepted.
        advancedTitleImagePrepareJobs[AdvancedTitleSlot.MAIN.ordinal]?.cancel()
        advancedTitleImagePrepareJobs[AdvancedTitleSlot.MAIN.ordinal] = null
        val lottieView = binding.advancedTitleLottie
        val fallbackView = binding.advancedTitleFallback
        val activeFile = AdvancedTitlePackageManager.activeFile
        // Without a title or a package file, the overlay is emptied and its background cleared so
        // the content shows through.
        if (title.isNullOrBlank() || !activeFile.isFile) {
            binding.advancedTitleOverlay.background = null
            lottieView.tag = null
            lottieView.visibility = View.GONE
            fallbackView.visibility = View.GONE
            return
        }
        // The key combines the file time and the title, so revisiting a title under the same file
        // hits the cache.
        val key = "advancedTitle:${activeFile.lastModified()}:$title"
        val token = AdvancedTitleRequestToken(AdvancedTitleSlot.MAIN, key, generation)
        // The opaque background covers the page text while the fallback title shows.
        binding.advancedTitleOverlay.setBackgroundResource(R.color.read_background)
        fallbackView.text = title
        fallbackView.visibility = View.VISIBLE
        committedAdvancedTitles[key]?.let {
            commitOrDeferAdvancedTitleComposition(token, it.composition, it.config)
            return
        }
        lottieView.visibility = View.GONE
        Coroutine.async(advancedTipScope) {
            val active = JSONObject(activeFile.readText())
            // A missing or unknown splitRule falls back to NONE. heightFactor is read as a
            // percentage with a default of 100.
            val rule = runCatching {
                AdvancedTitleConfig.SplitRule.valueOf(active.optString("splitRule"))
            }.getOrDefault(AdvancedTitleConfig.SplitRule.NONE)
            val (first, second) = splitTitle(title, rule)
            val config = AdvancedTitleRenderConfig(key, title, first, second, active.optInt("heightFactor", 100))
            // When the template fails to parse, value is null, nothing is applied, and the
            // fallback text stays.
            val composition = LottieCompositionFactory
                .fromJsonStringSync(active.getJSONObject("template").toString(), key).value
            composition?.let { it to config }
        }.onSuccess { loaded ->
            val (composition, config) = loaded ?: return@onSuccess
            if (!advancedTitleRequestGate.accepts(token)) return@onSuccess
            // Before layout, the composition's own width is used.
            val width = binding.contentTextView.width.takeIf { it > 0 } ?: composition.bounds.width()
            // The requested height keeps the composition's aspect ratio. With width 1080 and
            // bounds 540×270, it is 1080×540, so a 100×50 image is made 200×100. Images that are
            // not data URIs become blank generated bitmaps.
            val resolver = LottieImageAssetResolver(
                width, width * composition.bounds.height() / composition.bounds.width().coerceAtLeast(1),
                composition.bounds.width().coerceAtLeast(1), composition.bounds.height().coerceAtLeast(1),
                composition.images.keys.filter { !composition.images[it]!!.fileName.startsWith("data:") }.toSet()
            )
            lottieView.setImageAssetDelegate(resolver)
            // Declared first so the callbacks can pass this job itself along.
            var job: Coroutine<Boolean>? = null
            job = Coroutine.async(advancedTipScope) {
                resolver.prepareCompositionImages(composition)
                true
            }.onSuccess {
                applyLoadedAdvancedTitleLottie(this@PageView, token.slot, job, token, composition, config, it)
            }.onError {
                // A failed preparation is still handed on, flagged false.
                applyLoadedAdvancedTitleLottie(this@PageView, token.slot, job, token, composition, config, false)
            }
            // Stored so the next title request can cancel it.
            advancedTitleImagePrepareJobs[token.slot.ordinal] = job
        }
    }

    /** Shows the title's composition once the page has its width (deferred until laid out). */
    fun commitOrDeferAdvancedTitleComposition(
        token: AdvancedTitleRequestToken,
        composition: LottieComposition,
        config: AdvancedTitleRenderConfig,
    ) {
        val lottieView = binding.advancedTitleLottie
        // Neither view is laid out, so the commit waits for the overlay's layout. The gate is
        // checked again then, because a newer request may have arrived.
        if (lottieView.width == 0 && binding.advancedTitleOverlay.width == 0) {
            binding.advancedTitleOverlay.doOnLayout {
                if (advancedTitleRequestGate.accepts(token)) commitOrDeferAdvancedTitleComposition(token, composition, config)
            }
            return
        }
        committedAdvancedTitles[config.key] = CommittedAdvancedTitle(composition, config)
        val width = binding.advancedTitleOverlay.width
        // The height is width × bounds height × heightFactor / (bounds width × 100). With width
        // 1080, bounds 540×120 and factor 150, that is 360. Long arithmetic keeps the product from
        // overflowing, and the result is at least 1.
        lottieView.layoutParams = lottieView.layoutParams.apply {
            height = (width.toLong() * composition.bounds.height() * config.heightFactor /
                    (composition.bounds.width().coerceAtLeast(1) * 100L)).toInt().coerceAtLeast(1)
        }
        lottieView.tag = token.compositionKey
        // Every font family resolves to the default typeface, so no font files are looked up.
        lottieView.setFontAssetDelegate(object : FontAssetDelegate() {
            override fun fetchFont(fontFamily: String?): Typeface = Typeface.DEFAULT
        })
        lottieView.setComposition(composition)
        lottieView.setTextDelegate(object : TextDelegate(lottieView) {
            // Only a trimmed layer text exactly matching a placeholder is replaced. Other text is
            // kept, and null becomes empty.
            override fun getText(layerName: String?, input: String?): String = when (input?.trim()) {
                "{title}" -> config.title
                "{1}" -> config.first
                "{2}" -> config.second
                else -> input.orEmpty()
            }
        })
        lottieView.repeatCount = LottieDrawable.INFINITE
        lottieView.visibility = View.VISIBLE
        lottieView.playAnimation()
        val fallbackView: TextView = binding.advancedTitleFallback
        // The runnable runs once, just before the next draw, with the token and the fallback view.
        OneShotPreDrawListener.add(lottieView, AdvancedTitlePreDrawRunnable(lottieView, lottieView, token, this, fallbackView))
        lottieView.invalidate()
    }
}
