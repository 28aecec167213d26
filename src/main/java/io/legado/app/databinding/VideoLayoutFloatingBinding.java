/*
 * Binds R.layout.video_layout_floating, the smallest of these layouts, to a RelativeLayout root
 * and six typed children. inflate builds the tree and hands it to bind, which looks up each child
 * id in turn and throws on the first one it cannot find. surface_container is a FrameLayout here,
 * not a RelativeLayout as in the controller bindings.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

import moe.codeest.enviews.ENPlayView;

public final class VideoLayoutFloatingBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final ProgressBar bottomProgressbar;

    @NonNull
    public final ImageView fullscreenB;

    @NonNull
    public final LinearLayout layoutTop;

    @NonNull
    public final ENPlayView start;

    /**
     * A FrameLayout, unlike the RelativeLayout under the same id in the controller bindings; code
     * moving between these bindings must not assume one container type.
     */
    @NonNull
    public final FrameLayout surfaceContainer;

    private VideoLayoutFloatingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
            @NonNull ProgressBar bottomProgressbar, @NonNull ImageView fullscreenB,
            @NonNull LinearLayout layoutTop, @NonNull ENPlayView start,
            @NonNull FrameLayout surfaceContainer) {
        this.rootView = rootView;
        this.back = back;
        this.bottomProgressbar = bottomProgressbar;
        this.fullscreenB = fullscreenB;
        this.layoutTop = layoutTop;
        this.start = start;
        this.surfaceContainer = surfaceContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoLayoutFloatingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null. Layout params come from parent either
     * way because the inflater is given it.
     */
    @NonNull
    public static VideoLayoutFloatingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned view as this layout's root, the view bind
        // expects.
        View root = inflater.inflate(R.layout.video_layout_floating, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binding succeeds only when the root is a RelativeLayout and all six ids resolve with the
     * declared types.
     */
    @NonNull
    public static VideoLayoutFloatingBinding bind(@NonNull View rootView) {
        // Tracks the id under lookup, so the error path can name the first absent view.
        int id;
        missingId: {
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.bottom_progressbar;
            ProgressBar bottomProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (bottomProgressbar == null) {
                break missingId;
            }

            // The id is fullscreenB as written in R.id. A layout using a differently spelled id
            // would fail here.
            id = R.id.fullscreenB;
            ImageView fullscreenB = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenB == null) {
                break missingId;
            }

            id = R.id.layout_top;
            LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
            if (layoutTop == null) {
                break missingId;
            }

            id = R.id.start;
            ENPlayView start = ViewBindings.findChildViewById(rootView, id);
            if (start == null) {
                break missingId;
            }

            id = R.id.surface_container;
            FrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
            if (surfaceContainer == null) {
                break missingId;
            }

            // Reached only after all six lookups succeeded, so no field of the new instance is
            // null.
            return new VideoLayoutFloatingBinding((RelativeLayout) rootView, back, bottomProgressbar,
                    fullscreenB, layoutTop, start, surfaceContainer);
        }
        // Converts the failing numeric id into its resource name for the message, for example the
        // name of back if the layout drops that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
