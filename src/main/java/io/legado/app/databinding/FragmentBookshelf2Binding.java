/*
 * Binds the fragment_bookshelf2 layout, rooted at a ConstraintLayout, to five typed children,
 * among them a ComposeView, a SwipeRefreshLayout, a RecyclerViewAtPager2 and a TitleBar. Instances
 * are made only through bind, which both inflate overloads reach. bind searches the root's subtree
 * for each id in field order and builds an instance only when all five exist. The ids
 * compose_bookshelf, refresh_layout, rv_bookshelf and tv_empty_msg also appear in
 * FragmentBooksBinding with a different rv_bookshelf type, so each binding must be used with its
 * own layout.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.recycler.RecyclerViewAtPager2;

public final class FragmentBookshelf2Binding implements ViewBinding {
    /**
     * The root ConstraintLayout. getRoot hands out this view, which is the one to add to a
     * container.
     */
    private final ConstraintLayout rootView;

    public final ComposeView composeBookshelf;

    public final SwipeRefreshLayout refreshLayout;

    public final RecyclerViewAtPager2 rvBookshelf;

    public final TitleBar titleBar;

    public final TextView tvEmptyMsg;

    private FragmentBookshelf2Binding(ConstraintLayout rootView, ComposeView composeBookshelf,
            SwipeRefreshLayout refreshLayout, RecyclerViewAtPager2 rvBookshelf, TitleBar titleBar,
            TextView tvEmptyMsg) {
        this.rootView = rootView;
        this.composeBookshelf = composeBookshelf;
        this.refreshLayout = refreshLayout;
        this.rvBookshelf = rvBookshelf;
        this.titleBar = titleBar;
        this.tvEmptyMsg = tvEmptyMsg;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBookshelf2Binding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the view is created detached and without
        // parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBookshelf2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_bookshelf2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBookshelf2Binding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Lookups stop at the first missing id. A layout lacking both title_bar and tv_empty_msg
        // reports only title_bar.
        missingId: {
            id = R.id.compose_bookshelf;
            ComposeView composeBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (composeBookshelf == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.rv_bookshelf;
            // findChildViewById searches the descendants of rootView, so rv_bookshelf may sit at
            // any depth, not only as a direct child.
            RecyclerViewAtPager2 rvBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (rvBookshelf == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.tv_empty_msg;
            TextView tvEmptyMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyMsg == null) {
                break missingId;
            }

            // The cast is checked last. A root of any other type throws ClassCastException here,
            // after all five lookups.
            return new FragmentBookshelf2Binding((ConstraintLayout) rootView, composeBookshelf,
                    refreshLayout, rvBookshelf, titleBar, tvEmptyMsg);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
