// Stand-in for GSYVideoPlayer's standard player view (not served by the registry): the controls it binds drive media3's ExoPlayer.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import java.util.Locale;

/**
 * A video view whose controller layout is given by the subclass ({@link #bindControls}): the
 * start view plays or pauses, the seek bar seeks, the time texts and progress bars follow the
 * playback. Playback is ExoPlayer's, drawn on a SurfaceView in the surface container.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private ExoPlayer player;
    private final SurfaceView surfaceView;
    private View startButton;
    private SeekBar progressBar;
    private TextView currentTime, totalTime;
    private ProgressBar bottomProgressBar;
    private String url;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) postDelayed(this, 500);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
    }

    /** Hooks the controls of a newly inflated controller layout; the video moves into [surface]. */
    protected void bindControls(View start, ViewGroup surface, SeekBar progress, TextView current,
                                TextView total, ProgressBar bottomProgress) {
        startButton = start;
        progressBar = progress;
        currentTime = current;
        totalTime = total;
        bottomProgressBar = bottomProgress;
        if (surfaceView.getParent() != null) ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        surface.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        start.setOnClickListener(v -> clickStartIcon());
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && getDuration() > 0) seekTo(getDuration() * value / 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateProgress();
        onPlayStateChanged(isInPlayingState());
    }

    private ExoPlayer getPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.setVideoSurfaceView(surfaceView);
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    onPlayStateChanged(isPlaying);
                    removeCallbacks(progressTask);
                    if (isPlaying) post(progressTask);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    onBuffering(state == Player.STATE_BUFFERING);
                    updateProgress();
                    if (state == Player.STATE_ENDED) onAutoCompletion();
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    onBuffering(false);
                    onPlayError(error);
                }
            });
        }
        return player;
    }

    /** Names the media the next {@link #startPlayLogic()} plays. */
    public void setUp(String url, String title) {
        this.url = url;
        onTitle(title);
    }

    /** Plays the media named by {@link #setUp} from its start. */
    public void startPlayLogic() {
        if (url == null) return;
        ExoPlayer p = getPlayer();
        p.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        p.prepare();
        p.play();
    }

    /** The media the player holds now, or null. */
    public String getPlayingUrl() {
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null || item.localConfiguration == null ? null : item.localConfiguration.uri.toString();
    }

    /** Play/pause: starts the set-up media when nothing is loaded yet. */
    public void clickStartIcon() {
        if (player == null || player.getCurrentMediaItem() == null) {
            startPlayLogic();
        } else if (player.getPlayWhenReady()) {
            onVideoPause();
        } else {
            onVideoResume();
        }
    }

    public void onVideoPause() {
        if (player != null) player.pause();
        onPlayStateChanged(false);
    }

    public void onVideoResume() {
        if (player == null) return;
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.play();
        onPlayStateChanged(true);
    }

    /** Whether playback is wanted (playing, or waiting for data to play). */
    public boolean isInPlayingState() {
        return player != null && player.getPlayWhenReady() && player.getCurrentMediaItem() != null;
    }

    public void seekTo(long positionMs) {
        if (player != null) player.seekTo(Math.max(0, positionMs));
        updateProgress();
    }

    public long getCurrentPositionWhenPlaying() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        return duration < 0 ? 0 : duration;
    }

    public void setSpeed(float speed) {
        getPlayer().setPlaybackSpeed(speed);
    }

    public float getSpeed() {
        return player == null ? 1f : player.getPlaybackParameters().speed;
    }

    /** Stops playback and frees the player. */
    public void release() {
        removeCallbacks(progressTask);
        if (player != null) player.release();
        player = null;
    }

    private void updateProgress() {
        long duration = getDuration(), position = getCurrentPositionWhenPlaying();
        int value = duration > 0 ? (int) (position * 1000 / duration) : 0;
        if (progressBar != null) progressBar.setProgress(value);
        if (bottomProgressBar != null) {
            bottomProgressBar.setMax(1000);
            bottomProgressBar.setProgress(value);
        }
        if (currentTime != null) currentTime.setText(stringForTime(position));
        if (totalTime != null) totalTime.setText(stringForTime(duration));
    }

    static String stringForTime(long ms) {
        long seconds = ms / 1000;
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The start view shows [playing]. */
    protected void onPlayStateChanged(boolean playing) {
    }

    /** Loading shown or hidden. */
    protected void onBuffering(boolean buffering) {
    }

    /** The title of the media set up. */
    protected void onTitle(String title) {
    }

    /** The media played to its end. */
    protected void onAutoCompletion() {
    }

    protected void onPlayError(Exception error) {
    }
}
