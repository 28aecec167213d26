/*
 * Builds the video screen from its intent extras, then loads the stored book or the book's info,
 * its source and its TOC off the main thread, and hands the result to the volume list, the episode
 * grid and the player. A successful load fills source, book, toc and episodes together. showBook,
 * showVolume and play all read those fields, so none of them shows or plays anything before load
 * has succeeded. durIndex is the one playing position shared by the grid highlight, the player's
 * episode list and playNext. Changing or editing the source runs load or showBook again over the
 * same views.
 */
package io.legado.app.ui.video

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.script.rhino.RhinoContext
import io.legado.app.R
import io.legado.app.constant.BookSourceType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.databinding.ActivityVideoPlayerBinding
import io.legado.app.databinding.ItemVideoChapterBinding
import io.legado.app.model.webBook.WebBook
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The player screen of a video book: the player over the book's info and intro tabs and its
 * episodes (grouped by the TOC's volumes); an episode plays the media URL that the source's content
 * rule gives. The source can be changed, edited and logged in to. Started with the book's search
 * result, see [start], or with the extra "bookUrl" of a stored book.
 */
class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Inflated on first use, which is setContentView in onCreate; every click handler and helper
     * reaches the views through it.
     */
    val binding by lazy { ActivityVideoPlayerBinding.inflate(layoutInflater) }
    /**
     * Set only after load succeeds; play, editSource and loginSource return early while it is
     * null.
     */
    private var source: BookSource? = null
    /**
     * play writes the current episode's index and title into this object and stores it only when
     * the database already has a row with its URL.
     */
    var book: Book? = null
        private set
    /** The TOC as the source gives it, volumes included. */
    private var toc: List<BookChapter> = emptyList()
    /** The playable chapters; [durIndex] is the one playing. */
    var episodes: List<BookChapter> = emptyList()
        private set
    /**
     * An index into episodes, not into toc; it is -1 until the first play call, so showVolume's
     * selection is negative and no grid row is marked.
     */
    var durIndex = -1
        private set
    private var volumeIndex = 0
    /**
     * Created and added to the intro container on first use, so showBook's first call puts the
     * view in place.
     */
    private val tvIntro by lazy { TextView(this).also { binding.tvIntroContainer.addView(it) } }
    /**
     * Taps arrive here as episode indexes, because the adapter adds its offset (the shown volume's
     * first episode index) to the row position.
     */
    private val chapterAdapter = TitleAdapter { play(it) }
    /**
     * This adapter keeps offset 0, so a tap hands on the volume's index among the TOC's volume
     * rows.
     */
    private val volumeAdapter = TitleAdapter { showVolume(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.titleBar.toolbar.title = intent.getStringExtra("name")
        // Four episodes per row.
        binding.chapters.layoutManager = GridLayoutManager(this, 4)
        binding.chapters.adapter = chapterAdapter
        binding.volumes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.volumes.adapter = volumeAdapter
        // Tabs 0 and 2 both keep the episode grid visible; only the intro tab (1) hides it, see
        // showTab.
        binding.tabInfo.setOnClickListener { showTab(0) }
        binding.tabIntro.setOnClickListener { showTab(1) }
        binding.tabToc.setOnClickListener { showTab(2) }
        // Finds the playing episode by its title among the shown volume's titles. With no match,
        // for instance when it lies in another volume, indexOfFirst gives -1 and the scroll goes
        // to the top row.
        binding.ivChapter.setOnClickListener { binding.chapters.scrollToPosition(chapterAdapter.items.indexOfFirst { it == episodes.getOrNull(durIndex)?.title }.coerceAtLeast(0)) }
        binding.btnChangeSource.setOnClickListener { changeSource() }
        binding.btnEditSource.setOnClickListener { editSource() }
        binding.btnLoginSource.setOnClickListener { loginSource() }
        binding.playerView.run {
            onEpisodeClick = { play(it) }
            onNextClick = { playNext() }
            // The player's back button goes through the dispatcher, so it leaves fullscreen first,
            // just as the system back key does.
            onBackClick = { onBackPressedDispatcher.onBackPressed() }
            onFullscreenChange = { upFullscreen(it) }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.playerView.isFullscreen) binding.playerView.setFullscreen(false) else finish()
            }
        })
        // The extras are rebuilt into a search result, so load gets a Book whether the caller
        // passed a full search result or only a stored book's URL. Missing strings become empty,
        // while the cover and intro stay nullable. load looks the URL up in the database first, so
        // a stored book's own row wins over these fields.
        load(
            intent.getStringExtra("origin").orEmpty(),
            SearchBook(
                bookUrl = intent.getStringExtra("bookUrl").orEmpty(),
                origin = intent.getStringExtra("origin").orEmpty(),
                originName = intent.getStringExtra("originName").orEmpty(),
                name = intent.getStringExtra("name").orEmpty(),
                author = intent.getStringExtra("author").orEmpty(),
                coverUrl = intent.getStringExtra("coverUrl"),
                intro = intent.getStringExtra("intro"),
            ).toVideoBook()
        )
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the screen leaves the foreground; this class has no matching
        // resume call.
        binding.playerView.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only once the activity is destroyed.
        binding.playerView.release()
    }

    /** Reads the book's info (once, see [VideoBookPreloader]) and TOC from [origin], then plays its place. */
    private fun load(origin: String, result: Book) {
        lifecycleScope.launch {
            runCatching {
                // The database row wins: its origin picks the source and its saved progress is
                // kept. The origin passed in only serves books that are not stored.
                val stored = withContext(Dispatchers.IO) { appDb.bookDao.getBook(result.bookUrl) }
                // A missing source fails the whole load. The failure toast then shows the source's
                // name, or the origin when the name is empty.
                val src = withContext(Dispatchers.IO) { appDb.bookSourceDao.getBookSource(stored?.origin ?: origin) }
                    ?: throw IllegalStateException(result.originName.ifEmpty { origin })
                // Only a book that is not stored has its info fetched. The fetched copy takes its
                // progress from result, which is how switchTo carries the current episode over to
                // the new source.
                val info = stored ?: VideoBookPreloader.getBookInfo(lifecycleScope, src, result)
                    .also { it.durChapterIndex = result.durChapterIndex }
                // Source, book and TOC come back as nested pairs, so onSuccess sets all four
                // fields together on the main thread.
                src to (info to withContext(Dispatchers.IO) { WebBook.getChapterListAwait(src, info) })
            }.onSuccess { (src, loaded) ->
                source = src
                book = loaded.first
                toc = loaded.second
                // Volume rows are headings, so episodes keeps the other rows in TOC order; every
                // episode index in this class counts within this list.
                episodes = toc.filterNot { it.isVolume }
                showBook(src, loaded.first)
                // Clamps the saved place into the episode range: with 10 episodes a saved 15 plays
                // 9, and with none the index is 0, which play finds missing and ignores. Passing
                // false sets the episode up without starting it.
                play(loaded.first.durChapterIndex.coerceIn(0, (episodes.size - 1).coerceAtLeast(0)), false)
            }.onFailure {
                toastOnUi(getString(R.string.video_load_error, it.localizedMessage.orEmpty()))
            }
        }
    }

    private fun showBook(src: BookSource, book: Book) = binding.run {
        titleBar.toolbar.title = book.name
        tvName.text = book.name
        tvAuthor.text = getString(R.string.author_show, book.author)
        tvVideoOrigin.text = getString(R.string.video_origin_label, src.bookSourceName)
        tvVideoSource.text = getString(R.string.video_source_label, book.bookUrl)
        tvIntro.text = book.intro?.takeIf { it.isNotBlank() } ?: getString(R.string.intro_show_null)
        // The login row shows only for a source that has a login script.
        llLoginSource.isVisible = !src.loginUrl.isNullOrBlank()
        val seasons = toc.filter { it.isVolume }
        volumes.isVisible = seasons.isNotEmpty()
        volumeAdapter.items = seasons.map { it.title }
        playerView.episodes = episodes.map { it.title }
        val current = episodes.getOrNull(book.durChapterIndex.coerceIn(0, (episodes.size - 1).coerceAtLeast(0)))
        // Counting the volume rows before the current episode gives its volume number plus one.
        // With toc [V1, a, b, V2, c] and c current, two volume rows precede index 4, so volume 1
        // is shown. An episode before any volume, or one not found (indexOf gives -1), falls back
        // to volume 0.
        showVolume((toc.take(toc.indexOf(current).coerceAtLeast(0)).count { it.isVolume } - 1).coerceAtLeast(0))
    }

    /** The episodes of the [index]th volume (all of them when the TOC has none). */
    private fun showVolume(index: Int) {
        volumeIndex = index
        // These are the TOC positions of the volume rows; each volume runs from just after its row
        // up to the next volume row or the end of the TOC.
        val starts = toc.withIndex().filter { it.value.isVolume }.map { it.index }
        val shown = if (starts.isEmpty()) episodes else {
            // With starts [0, 3] in a 5-row TOC, volume 0 covers rows 1 to 2 and volume 1 covers
            // row 4.
            toc.subList(starts[index] + 1, starts.getOrElse(index + 1) { toc.size })
        }
        chapterAdapter.items = shown.map { it.title }
        // The offset turns a grid row into an episode index: it is the episode index of the
        // volume's first row. In the example above, volume 1 starts at episode 2.
        chapterAdapter.offset = if (shown.isEmpty()) 0 else episodes.indexOf(shown.first())
        volumeAdapter.selected = index
        // Because a volume's episodes are contiguous, the playing episode is marked only when it
        // falls inside this volume; otherwise the row index is out of range and no row is marked.
        chapterAdapter.selected = durIndex - chapterAdapter.offset
    }

    private fun showTab(tab: Int) = binding.run {
        panelInfo.isVisible = tab == 0
        panelIntro.isVisible = tab == 1
        chaptersContainer.isVisible = tab != 1
    }

    /** Plays the [index]th episode: its media URL is what the source's content call gives. */
    fun play(index: Int, start: Boolean = true) {
        // Nothing happens until load has set the source and the book, or for an index outside
        // episodes.
        val src = source ?: return
        val book = book ?: return
        val chapter = episodes.getOrNull(index) ?: return
        // The position is taken at once, before the URL arrives, so the grid, the player and
        // playNext follow the tap straight away.
        durIndex = index
        binding.playerView.currentEpisode = index
        chapterAdapter.selected = index - chapterAdapter.offset
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    book.durChapterIndex = index
                    book.durChapterTitle = chapter.title
                    // Progress is saved only for a book already in the database; a book opened
                    // from a search result is not added here.
                    if (appDb.bookDao.getBook(book.bookUrl) != null) appDb.bookDao.update(book)
                    // The content call's result is used directly as the media URL.
                    WebBook.getContentAwait(src, book, chapter)
                }
            }.onSuccess { url ->
                if (index != durIndex) return@onSuccess
                binding.playerView.setUp(url, chapter.title)
                // Without start the episode is only set up, as happens right after a load.
                if (start) binding.playerView.startPlayLogic()
            }.onFailure {
                toastOnUi(getString(R.string.video_load_error, it.localizedMessage.orEmpty()))
            }
        }
    }

    fun playNext() {
        // At the last episode it only shows a toast.
        if (durIndex + 1 < episodes.size) play(durIndex + 1) else toastOnUi(R.string.video_no_next)
    }

    /**
     * Fullscreen hides the title bar, the info area and the bottom panel, stretches the player to
     * its parent, hides the system bars and locks the screen to sensor landscape. Leaving
     * fullscreen restores the fixed player height and lets the orientation follow the device
     * again.
     */
    private fun upFullscreen(fullscreen: Boolean) = binding.run {
        titleBar.isVisible = !fullscreen
        data.isVisible = !fullscreen
        bottomPanel.isVisible = !fullscreen
        playerView.layoutParams = playerView.layoutParams.apply {
            height = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelSize(R.dimen.video_player_height)
        }
        WindowCompat.getInsetsController(window, window.decorView).run {
            if (fullscreen) hide(WindowInsetsCompat.Type.systemBars()) else show(WindowInsetsCompat.Type.systemBars())
        }
        requestedOrientation = if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** Looks the book up in another video source and plays it from there. */
    private fun changeSource() {
        val current = book ?: return
        lifecycleScope.launch {
            val sources = withContext(Dispatchers.IO) {
                // Only enabled video sources other than the book's current one are offered.
                appDb.bookSourceDao.allEnabled.filter { it.bookSourceType == BookSourceType.video && it.bookSourceUrl != current.origin }
            }
            if (sources.isEmpty()) {
                toastOnUi(R.string.video_no_other_source)
                return@launch
            }
            AlertDialog.Builder(this@VideoPlayerActivity)
                .setTitle(R.string.change_origin)
                .setItems(sources.map { it.bookSourceName }.toTypedArray()) { _, which -> switchTo(sources[which], current) }
                .show()
        }
    }

    private fun switchTo(src: BookSource, current: Book) {
        lifecycleScope.launch {
            runCatching {
                // Takes the first search hit whose name matches the current book exactly; when
                // there is none, the load fails with the empty-search message.
                withContext(Dispatchers.IO) { WebBook.searchBookAwait(src, current.name) }
                    .firstOrNull { it.name == current.name } ?: throw IllegalStateException(getString(R.string.search_empty))
            }.onSuccess { found ->
                binding.playerView.onVideoPause()
                // The current episode index carries over to the new source, or 0 if nothing has
                // played yet, and load clamps it to that source's episode count.
                load(src.bookSourceUrl, found.toVideoBook().apply { durChapterIndex = durIndex.coerceAtLeast(0) })
            }.onFailure {
                toastOnUi(getString(R.string.video_load_error, it.localizedMessage.orEmpty()))
            }
        }
    }

    /** The source as JSON, edited in place and stored again. */
    private fun editSource() {
        val src = source ?: return
        // The dialog shows the whole source serialised by GSON.
        val editText = EditText(this).apply { setText(GSON.toJson(src)) }
        AlertDialog.Builder(this)
            .setTitle(R.string.video_edit_source)
            .setView(editText)
            .setPositiveButton(R.string.ok) { _, _ ->
                GSON.fromJsonObject<BookSource>(editText.text.toString()).onSuccess { edited ->
                    lifecycleScope.launch {
                        // The edited source is stored first, then becomes the live source, and the
                        // book's labels are redrawn. JSON that fails to parse only shows its
                        // message and stores nothing.
                        withContext(Dispatchers.IO) { appDb.bookSourceDao.insert(edited) }
                        source = edited
                        book?.let { showBook(edited, it) }
                    }
                }.onFailure { toastOnUi(it.localizedMessage) }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Runs the source's login script and shows what it answers. */
    private fun loginSource() {
        val src = source ?: return
        // A missing or blank login script does nothing.
        val script = src.loginUrl?.takeIf { it.isNotBlank() } ?: return
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Strips an @js: prefix or a <js>…</js> wrapping so only the script body is
                    // evaluated. It runs in Rhino with this coroutine's context.
                    RhinoContext.withCoroutineContext(coroutineContext) { src.evalJS(script.removePrefix("@js:").removePrefix("<js>").removeSuffix("</js>")) }
                }
            }.onSuccess { result -> result?.toString()?.takeIf { it.isNotBlank() }?.let { toastOnUi(it) } }
                .onFailure { toastOnUi(it.localizedMessage) }
        }
    }

    /** A list of titles, the selected one marked; a tap hands on its position plus [offset]. */
    private class TitleAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<TitleAdapter.Holder>() {
        /**
         * Each new list redraws every row.
         */
        var items: List<String> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Added to a tapped row's position.
         */
        var offset = 0
        /**
         * The row position to mark; any value outside the list marks none. Setting it redraws
         * every row.
         */
        var selected = -1
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class Holder(val binding: ItemVideoChapterBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemVideoChapterBinding.inflate(android.view.LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.tvChapterName.text = items[position]
            // The selected row is flagged as selected and drawn fully opaque; the other rows are
            // faded to 70%.
            holder.binding.tvChapterName.isSelected = position == selected
            holder.binding.tvChapterName.alpha = if (position == selected) 1f else 0.7f
            // The position is read when the row is tapped, not when it is bound, so it stays right
            // if rows have moved in between.
            holder.binding.root.setOnClickListener { onClick(holder.bindingAdapterPosition + offset) }
        }
    }

    companion object {
        /**
         * Hands the search result to BookInfoActivity.start, with this class as the screen to
         * open.
         */
        fun start(context: Context, book: SearchBook) = BookInfoActivity.start(context, book, VideoPlayerActivity::class.java)
    }
}
