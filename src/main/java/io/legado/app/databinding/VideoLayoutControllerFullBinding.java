/*
 * Binds the full-screen variant, R.layout.video_layout_controller_full, to a RelativeLayout root
 * and twenty-three typed child fields. It shares fourteen ids with the plain controller binding
 * but lacks fullscreen. It adds back, episode_list, layout_top, lock_screen, next, playback_speed,
 * small_close, sprit and title. Shared ids do not always share types: layout_bottom is a
 * ConstraintLayout here and start is an ImageView. As in the other bindings, inflate delegates to
 * bind, and bind either returns a fully populated instance or throws on the first absent id.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

import master.flame.danmaku.ui.widget.DanmakuView;

import moe.codeest.enviews.ENDownloadView;

public final class VideoLayoutControllerFullBinding implements ViewBinding {
    /**
     * Root of the bound tree; bind casts the incoming view to RelativeLayout, so the full layout
     * must keep a RelativeLayout at its top.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final ImageView backTiny;

    @NonNull
    public final ProgressBar bottomProgressbar;

    @NonNull
    public final TextView current;

    @NonNull
    public final DanmakuView danmakuView;

    @NonNull
    public final TextView episodeList;

    /**
     * A ConstraintLayout here, unlike the LinearLayout bound under the same id by the plain
     * controller binding. If the XML declares another class under layout_bottom, binding fails
     * with ClassCastException.
     */
    @NonNull
    public final ConstraintLayout layoutBottom;

    @NonNull
    public final LinearLayout layoutTop;

    @NonNull
    public final ENDownloadView loading;

    @NonNull
    public final ImageView lockScreen;

    @NonNull
    public final ImageView next;

    @NonNull
    public final TextView playbackSpeed;

    @NonNull
    public final RelativeLayout previewLayout;

    @NonNull
    public final SeekBar progress;

    @NonNull
    public final ImageView smallClose;

    @NonNull
    public final TextView sprit;

    /**
     * A plain ImageView here. The plain and floating controller bindings both type start as
     * ENPlayView, so methods specific to that view are not reachable through this field.
     */
    @NonNull
    public final ImageView start;

    @NonNull
    public final RelativeLayout surfaceContainer;

    @NonNull
    public final RelativeLayout thumb;

    @NonNull
    public final TextView tipView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView toggleDanmaku;

    @NonNull
    public final TextView total;

    /**
     * Takes twenty-four parameters: the root first, then the children in the order bind finds
     * them. Runs of ImageView, TextView and RelativeLayout parameters mean a reordered call would
     * still compile but attach fields to the wrong views.
     */
    private VideoLayoutControllerFullBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
            @NonNull ImageView backTiny, @NonNull ProgressBar bottomProgressbar,
            @NonNull TextView current, @NonNull DanmakuView danmakuView,
            @NonNull TextView episodeList, @NonNull ConstraintLayout layoutBottom,
            @NonNull LinearLayout layoutTop, @NonNull ENDownloadView loading,
            @NonNull ImageView lockScreen, @NonNull ImageView next,
            @NonNull TextView playbackSpeed, @NonNull RelativeLayout previewLayout,
            @NonNull SeekBar progress, @NonNull ImageView smallClose, @NonNull TextView sprit,
            @NonNull ImageView start, @NonNull RelativeLayout surfaceContainer,
            @NonNull RelativeLayout thumb, @NonNull TextView tipView, @NonNull TextView title,
            @NonNull TextView toggleDanmaku, @NonNull TextView total) {
        this.rootView = rootView;
        this.back = back;
        this.backTiny = backTiny;
        this.bottomProgressbar = bottomProgressbar;
        this.current = current;
        this.danmakuView = danmakuView;
        this.episodeList = episodeList;
        this.layoutBottom = layoutBottom;
        this.layoutTop = layoutTop;
        this.loading = loading;
        this.lockScreen = lockScreen;
        this.next = next;
        this.playbackSpeed = playbackSpeed;
        this.previewLayout = previewLayout;
        this.progress = progress;
        this.smallClose = smallClose;
        this.sprit = sprit;
        this.start = start;
        this.surfaceContainer = surfaceContainer;
        this.thumb = thumb;
        this.tipView = tipView;
        this.title = title;
        this.toggleDanmaku = toggleDanmaku;
        this.total = total;
    }

    /**
     * Returns the root passed to bind; it is not added to any parent unless inflate was asked to
     * attach it.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflating with no parent and no attachment, so the root's XML layout
     * attributes are not resolved against any container.
     */
    @NonNull
    public static VideoLayoutControllerFullBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoLayoutControllerFullBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and attaching separately keeps the returned view as this layout's
        // root rather than the parent, which is what bind must receive.
        View root = inflater.inflate(R.layout.video_layout_controller_full, parent, false);
        // A true flag with a null parent throws NullPointerException on the next line.
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any addView, so a failed bind can leave the inflated root attached to the
        // parent.
        return bind(root);
    }

    /**
     * Accepts any view tree; binding succeeds only if the root is a RelativeLayout and all
     * twenty-three ids are found with the declared types.
     */
    @NonNull
    public static VideoLayoutControllerFullBinding bind(@NonNull View rootView) {
        // Updated before every lookup so that, when a lookup fails, the error path after the block
        // reports the exact id that was absent.
        int id;
        // Every lookup below either falls through to the next one or breaks here; reaching the end
        // returns from inside the block.
        missingId: {
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.back_tiny;
            ImageView backTiny = ViewBindings.findChildViewById(rootView, id);
            if (backTiny == null) {
                break missingId;
            }

            id = R.id.bottom_progressbar;
            ProgressBar bottomProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (bottomProgressbar == null) {
                break missingId;
            }

            id = R.id.current;
            TextView current = ViewBindings.findChildViewById(rootView, id);
            if (current == null) {
                break missingId;
            }

            id = R.id.danmaku_view;
            DanmakuView danmakuView = ViewBindings.findChildViewById(rootView, id);
            if (danmakuView == null) {
                break missingId;
            }

            id = R.id.episode_list;
            TextView episodeList = ViewBindings.findChildViewById(rootView, id);
            if (episodeList == null) {
                break missingId;
            }

            // Example: if a layout edit removed both lock_screen and title, the lookups up to
            // loading succeed and lock_screen is the first null. The message names only
            // lock_screen; the absent title is found only after that is fixed.
            id = R.id.layout_bottom;
            ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottom == null) {
                break missingId;
            }

            id = R.id.layout_top;
            LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
            if (layoutTop == null) {
                break missingId;
            }

            id = R.id.loading;
            ENDownloadView loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.lock_screen;
            ImageView lockScreen = ViewBindings.findChildViewById(rootView, id);
            if (lockScreen == null) {
                break missingId;
            }

            id = R.id.next;
            ImageView next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = R.id.playback_speed;
            TextView playbackSpeed = ViewBindings.findChildViewById(rootView, id);
            if (playbackSpeed == null) {
                break missingId;
            }

            id = R.id.preview_layout;
            RelativeLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
            if (previewLayout == null) {
                break missingId;
            }

            id = R.id.progress;
            SeekBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.small_close;
            ImageView smallClose = ViewBindings.findChildViewById(rootView, id);
            if (smallClose == null) {
                break missingId;
            }

            id = R.id.sprit;
            TextView sprit = ViewBindings.findChildViewById(rootView, id);
            if (sprit == null) {
                break missingId;
            }

            // Assigned as ImageView, so any view class under start that extends ImageView binds
            // here.
            id = R.id.start;
            ImageView start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            id = R.id.surface_container;
            RelativeLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
            if (surfaceContainer == null) {
                break missingId;
            }

            id = R.id.thumb;
            RelativeLayout thumb = ViewBindings.findChildViewById(rootView, id);
            if (thumb == null) {
                break missingId;
            }

            id = R.id.tip_view;
            TextView tipView = ViewBindings.findChildViewById(rootView, id);
            if (tipView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toggle_danmaku;
            TextView toggleDanmaku = ViewBindings.findChildViewById(rootView, id);
            if (toggleDanmaku == null) {
                break missingId;
            }

            id = R.id.total;
            TextView total = ViewBindings.findChildViewById(rootView, id);
            if (total == null) {
                break missingId;
            }

            // Reached only when all twenty-three lookups returned a view; the root cast happens
            // only at this point, after the children were found.
            return new VideoLayoutControllerFullBinding((RelativeLayout) rootView, back, backTiny,
                    bottomProgressbar, current, danmakuView, episodeList, layoutBottom, layoutTop,
                    loading, lockScreen, next, playbackSpeed, previewLayout, progress, smallClose,
                    sprit, start, surfaceContainer, thumb, tipView, title, toggleDanmaku, total);
        }
        // Looks up the resource name of the last id tried, which is the id whose lookup returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the absence as NullPointerException, so callers that catch exceptions around
        // inflation see a layout mismatch under that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
