/*
 * Wraps an inflated R.layout.video_layout_controller tree in an object whose final fields point
 * straight at its fifteen child views, so callers reach them without repeated lookups. Both
 * inflate overloads build the tree and pass it to bind. bind finds each child by id in a fixed
 * order and throws at the first one it cannot find, naming it. An instance exists only after every
 * lookup succeeded, so none of its fields is null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

import master.flame.danmaku.ui.widget.DanmakuView;

import moe.codeest.enviews.ENDownloadView;
import moe.codeest.enviews.ENPlayView;

public final class VideoLayoutControllerBinding implements ViewBinding {
    /**
     * The root of the bound tree, kept private and exposed only through getRoot. bind casts the
     * view it receives to RelativeLayout, so a layout whose root has another type fails there with
     * ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backTiny;

    @NonNull
    public final ProgressBar bottomProgressbar;

    @NonNull
    public final TextView current;

    /**
     * The lookup result is assigned to this declared type, so the view with id danmaku_view must
     * be a DanmakuView or a subclass; otherwise bind throws ClassCastException instead of
     * reporting a missing id.
     */
    @NonNull
    public final DanmakuView danmakuView;

    @NonNull
    public final ImageView fullscreen;

    @NonNull
    public final LinearLayout layoutBottom;

    @NonNull
    public final ENDownloadView loading;

    @NonNull
    public final RelativeLayout previewLayout;

    @NonNull
    public final SeekBar progress;

    /**
     * Typed as ENPlayView here, while the full-screen controller binding types its start view as a
     * plain ImageView, so code handling both bindings cannot treat the two fields alike.
     */
    @NonNull
    public final ENPlayView start;

    @NonNull
    public final RelativeLayout surfaceContainer;

    @NonNull
    public final RelativeLayout thumb;

    @NonNull
    public final TextView tipView;

    @NonNull
    public final TextView toggleDanmaku;

    @NonNull
    public final TextView total;

    /**
     * Private, so instances come only from bind, which passes the checked views in parameter
     * order. Several neighbouring parameters share a type, such as the five TextViews, so swapped
     * arguments would still compile but attach fields to the wrong views.
     */
    private VideoLayoutControllerBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView backTiny, @NonNull ProgressBar bottomProgressbar,
            @NonNull TextView current, @NonNull DanmakuView danmakuView,
            @NonNull ImageView fullscreen, @NonNull LinearLayout layoutBottom,
            @NonNull ENDownloadView loading, @NonNull RelativeLayout previewLayout,
            @NonNull SeekBar progress, @NonNull ENPlayView start,
            @NonNull RelativeLayout surfaceContainer, @NonNull RelativeLayout thumb,
            @NonNull TextView tipView, @NonNull TextView toggleDanmaku, @NonNull TextView total) {
        this.rootView = rootView;
        this.backTiny = backTiny;
        this.bottomProgressbar = bottomProgressbar;
        this.current = current;
        this.danmakuView = danmakuView;
        this.fullscreen = fullscreen;
        this.layoutBottom = layoutBottom;
        this.loading = loading;
        this.previewLayout = previewLayout;
        this.progress = progress;
        this.start = start;
        this.surfaceContainer = surfaceContainer;
        this.thumb = thumb;
        this.tipView = tipView;
        this.toggleDanmaku = toggleDanmaku;
        this.total = total;
    }

    /**
     * Returns the RelativeLayout that bind received; when attachToParent was false, this is the
     * view the caller still has to add to a hierarchy.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating without a parent means the root's own layout attributes from XML are not resolved
     * against any container, and nothing is attached.
     */
    @NonNull
    public static VideoLayoutControllerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoLayoutControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when a parent is given. The parent still
        // supplies layout params for the root, and the addView below does the attaching, so root
        // stays the inflated layout rather than the parent the inflater would return when
        // attaching.
        View root = inflater.inflate(R.layout.video_layout_controller, parent, false);
        // If attachToParent is true while parent is null, this throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is added to the parent before bind runs, so if a view is missing, the exception
        // leaves that root already attached.
        return bind(root);
    }

    /**
     * Can also wrap a tree inflated elsewhere, as long as its root is a RelativeLayout and all
     * fifteen ids are found under it.
     */
    @NonNull
    public static VideoLayoutControllerBinding bind(@NonNull View rootView) {
        // Always holds the id being looked up, so after a failed lookup the code following the
        // block still knows which view was absent.
        int id;
        // Leaving this block with break is the only way to reach the throw below; the success path
        // returns from inside it.
        missingId: {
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

            // Example: if the layout lacks R.id.current, the back_tiny and bottom_progressbar
            // lookups pass and this one returns null. The break then leaves id equal to
            // R.id.current, and the message ends with that id's resource name.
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

            id = R.id.fullscreen;
            ImageView fullscreen = ViewBindings.findChildViewById(rootView, id);
            if (fullscreen == null) {
                break missingId;
            }

            id = R.id.layout_bottom;
            LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottom == null) {
                break missingId;
            }

            id = R.id.loading;
            ENDownloadView loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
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

            id = R.id.start;
            ENPlayView start = ViewBindings.findChildViewById(rootView, id);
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

            // Reached only when all fifteen lookups returned a view, so every constructor argument
            // is non-null.
            return new VideoLayoutControllerBinding((RelativeLayout) rootView, backTiny,
                    bottomProgressbar, current, danmakuView, fullscreen, layoutBottom, loading,
                    previewLayout, progress, start, surfaceContainer, thumb, tipView, toggleDanmaku,
                    total);
        }
        // Converts the numeric id into its resource name so the message says which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Any edit that removes or renames one of these ids in the layout makes binding fail here,
        // instead of failing later at a field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
