/*
 * A player view that shows one of two controller layouts at a time and swaps them on fullscreen
 * changes. showSmall and showFull each clear the children, drop the other binding, inflate their
 * layout, pass its shared controls to bindControls and reapply the danmaku state (and the speed
 * label in fullscreen). Because the layout is rebuilt on every swap, title, lock and danmaku state
 * live in fields and are pushed back into the new binding. Playback events from the base class
 * update whichever binding is set, and episode, next, back and fullscreen actions go out through
 * callbacks the host assigns.
 */
package io.legado.app.help.gsyVideo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import io.legado.app.R
import io.legado.app.databinding.VideoLayoutControllerBinding
import io.legado.app.databinding.VideoLayoutControllerFullBinding
import io.legado.app.utils.toastOnUi

/**
 * The video player of the player screen: a small controller (play, seek, fullscreen, danmaku)
 * and a fullscreen one that adds lock, next episode, the episode list and the playback speed.
 */
class VideoPlayer(context: Context, attrs: AttributeSet? = null) : StandardGSYVideoPlayer(context, attrs) {

    /**
     * After any swap exactly one of small and full is non-null, which is how the event overrides
     * and upDanmaku reach the visible controller.
     */
    private var small: VideoLayoutControllerBinding? = null
    private var full: VideoLayoutControllerFullBinding? = null
    /**
     * Kept so a title that arrives while the small controller is up still shows once showFull
     * inflates the fullscreen layout.
     */
    private var title: String = ""
    var isFullscreen = false
        private set
    var isLocked = false
        private set
    var isDanmakuOn = true
        private set

    /** The episodes' titles and the one playing, for the episode list. */
    var episodes: List<String> = emptyList()
    /**
     * At -1 the episode list dialog opens with no row checked.
     */
    var currentEpisode = -1
    var onEpisodeClick: ((Int) -> Unit)? = null
    var onNextClick: (() -> Unit)? = null
    var onFullscreenChange: ((Boolean) -> Unit)? = null
    var onBackClick: (() -> Unit)? = null

    init {
        showSmall()
    }

    private fun showSmall() {
        // Clearing first keeps the old controller from staying under the new one, since inflate
        // attaches the new layout to this view.
        removeAllViews()
        full = null
        val b = VideoLayoutControllerBinding.inflate(LayoutInflater.from(context), this, true)
        small = b
        bindControls(b.start, b.surfaceContainer, b.progress, b.current, b.total, b.bottomProgressbar)
        b.fullscreen.setOnClickListener { setFullscreen(true) }
        b.backTiny.setOnClickListener { onBackClick?.invoke() }
        b.toggleDanmaku.setOnClickListener { toggleDanmaku() }
        upDanmaku()
    }

    private fun showFull() {
        removeAllViews()
        small = null
        val b = VideoLayoutControllerFullBinding.inflate(LayoutInflater.from(context), this, true)
        full = b
        bindControls(b.start, b.surfaceContainer, b.progress, b.current, b.total, b.bottomProgressbar)
        b.title.text = title
        b.back.setOnClickListener { setFullscreen(false) }
        b.lockScreen.setOnClickListener { setLocked(!isLocked) }
        b.next.setOnClickListener { onNextClick?.invoke() }
        b.episodeList.setOnClickListener { showEpisodeList() }
        b.playbackSpeed.setOnClickListener { showSpeedDialog() }
        b.toggleDanmaku.setOnClickListener { toggleDanmaku() }
        upSpeed()
        upDanmaku()
    }

    /** Switches between the small and the fullscreen controller; the video plays on. */
    fun setFullscreen(fullscreen: Boolean) {
        // Without this guard, a repeated call would rebuild the layout and fire onFullscreenChange
        // again.
        if (fullscreen == isFullscreen) return
        isFullscreen = fullscreen
        // The new layout has never had setLocked applied, so the lock flag is reset to match it.
        isLocked = false
        if (fullscreen) showFull() else showSmall()
        onFullscreenChange?.invoke(fullscreen)
    }

    /** Locked, the fullscreen controls hide and only the lock answers. */
    fun setLocked(locked: Boolean) {
        // With no fullscreen controller the call does nothing and isLocked is unchanged.
        val b = full ?: return
        isLocked = locked
        b.layoutTop.isVisible = !locked
        b.layoutBottom.isVisible = !locked
        b.lockScreen.setImageResource(if (locked) R.drawable.ic_video_lock else R.drawable.ic_video_unlock)
    }

    fun toggleDanmaku() {
        isDanmakuOn = !isDanmakuOn
        upDanmaku()
    }

    private fun upDanmaku() {
        val text = context.getString(if (isDanmakuOn) R.string.video_danmaku_on else R.string.video_danmaku_off)
        small?.run { toggleDanmaku.text = text; if (isDanmakuOn) danmakuView.show() else danmakuView.hide() }
        full?.run { toggleDanmaku.text = text; if (isDanmakuOn) danmakuView.show() else danmakuView.hide() }
    }

    fun showSpeedDialog() {
        ChoiceSpeedDialog(context).apply {
            initList(SPEEDS, object : ChoiceSpeedDialog.OnListItemClickListener {
                override fun onItemClick(value: Float) {
                    setSpeed(value)
                    upSpeed()
                }

                override fun finishDialog() = Unit
            })
        }.show()
    }

    private fun upSpeed() {
        // Only the fullscreen layout has this button; at speed 1f it shows the plain label, at
        // 1.5f it shows "1.5X".
        full?.playbackSpeed?.text = if (speed == 1f) context.getString(R.string.video_speed) else "${speed}X"
    }

    fun showEpisodeList() {
        AlertDialog.Builder(context)
            .setTitle(R.string.video_episode_list)
            .setSingleChoiceItems(episodes.toTypedArray(), currentEpisode) { dialog, which ->
                dialog.dismiss()
                onEpisodeClick?.invoke(which)
            }
            .show()
    }

    override fun onPlayStateChanged(playing: Boolean) {
        small?.start?.run { if (playing) play() else pause() }
        full?.start?.setImageResource(if (playing) R.drawable.ic_video_pause else R.drawable.ic_video_play)
    }

    override fun onBuffering(buffering: Boolean) {
        (small?.loading ?: full?.loading)?.run { if (buffering) start() else reset() }
    }

    override fun onTitle(title: String) {
        this.title = title
        full?.title?.text = title
    }

    /**
     * Reaching the end reuses the next-episode callback, so playback moves on as if next were
     * pressed.
     */
    override fun onAutoCompletion() {
        onNextClick?.invoke()
    }

    override fun onPlayError(error: Exception) {
        context.toastOnUi(context.getString(R.string.video_load_error, error.localizedMessage.orEmpty()))
    }

    companion object {
        /**
         * These are the choices in the speed dialog; 1.0f is the one upSpeed shows as the plain
         * label.
         */
        val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }
}
