/*
 * Binds the fragment_explore layout, rooted at a ConstraintLayout, to twelve typed descendants.
 * These are two ComposeViews, two FrameLayouts, a ProgressBar, a RecyclerView, a
 * RecyclerViewAtPager2, a SwipeRefreshLayout, a TitleBar, a MainTopBarView and two TextViews.
 * Either inflate overload produces the view tree and hands its root to bind, the single place
 * instances are built. bind resolves the twelve ids in a fixed order and stops at the first one it
 * cannot find, so every field of a returned instance is non-null and fixed for its lifetime.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.MainTopBarView;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.recycler.RecyclerViewAtPager2;

public final class FragmentExploreBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ComposeView composeDiscoverBooks;

    public final ComposeView composeDiscoverySuite;

    public final FrameLayout flDiscoverBooks;

    public final FrameLayout llModernDiscovery;

    public final ProgressBar pbDiscoverLoading;

    /**
     * A plain androidx RecyclerView, unlike rvFind, which is typed as RecyclerViewAtPager2.
     */
    public final RecyclerView rvDiscoverBooks;

    public final RecyclerViewAtPager2 rvFind;

    public final SwipeRefreshLayout swipeRefreshLayout;

    public final TitleBar titleBar;

    public final MainTopBarView topBar;

    public final TextView tvDiscoverEmpty;

    public final TextView tvEmptyMsg;

    private FragmentExploreBinding(ConstraintLayout rootView, ComposeView composeDiscoverBooks,
            ComposeView composeDiscoverySuite, FrameLayout flDiscoverBooks,
            FrameLayout llModernDiscovery, ProgressBar pbDiscoverLoading,
            RecyclerView rvDiscoverBooks, RecyclerViewAtPager2 rvFind,
            SwipeRefreshLayout swipeRefreshLayout, TitleBar titleBar, MainTopBarView topBar,
            TextView tvDiscoverEmpty, TextView tvEmptyMsg) {
        this.rootView = rootView;
        this.composeDiscoverBooks = composeDiscoverBooks;
        this.composeDiscoverySuite = composeDiscoverySuite;
        this.flDiscoverBooks = flDiscoverBooks;
        this.llModernDiscovery = llModernDiscovery;
        this.pbDiscoverLoading = pbDiscoverLoading;
        this.rvDiscoverBooks = rvDiscoverBooks;
        this.rvFind = rvFind;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleBar = titleBar;
        this.topBar = topBar;
        this.tvDiscoverEmpty = tvDiscoverEmpty;
        this.tvEmptyMsg = tvEmptyMsg;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the tree with no parent and leaves it detached, so getRoot() must be added to a
        // container by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentExploreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root, not parent, which is what
        // bind expects to cast to ConstraintLayout. Attaching happens by hand afterward and needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_explore, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentExploreBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Twelve lookups follow in field order. Each failure breaks to the throw below with id
        // naming the view that was not found.
        missingId: {
            id = R.id.compose_discover_books;
            ComposeView composeDiscoverBooks = ViewBindings.findChildViewById(rootView, id);
            if (composeDiscoverBooks == null) {
                break missingId;
            }

            id = R.id.compose_discovery_suite;
            ComposeView composeDiscoverySuite = ViewBindings.findChildViewById(rootView, id);
            if (composeDiscoverySuite == null) {
                break missingId;
            }

            id = R.id.fl_discover_books;
            FrameLayout flDiscoverBooks = ViewBindings.findChildViewById(rootView, id);
            if (flDiscoverBooks == null) {
                break missingId;
            }

            id = R.id.ll_modern_discovery;
            FrameLayout llModernDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (llModernDiscovery == null) {
                break missingId;
            }

            id = R.id.pb_discover_loading;
            ProgressBar pbDiscoverLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbDiscoverLoading == null) {
                break missingId;
            }

            id = R.id.rv_discover_books;
            RecyclerView rvDiscoverBooks = ViewBindings.findChildViewById(rootView, id);
            if (rvDiscoverBooks == null) {
                break missingId;
            }

            id = R.id.rv_find;
            // The local variable's type drives the generic lookup, so a rv_find of another View
            // type makes the assignment throw ClassCastException rather than yield null.
            RecyclerViewAtPager2 rvFind = ViewBindings.findChildViewById(rootView, id);
            if (rvFind == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.title_bar;
            TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.top_bar;
            // top_bar and title_bar are separate ids and both are required, so a layout with only
            // one of them fails here or at the previous check.
            MainTopBarView topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.tv_discover_empty;
            TextView tvDiscoverEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvDiscoverEmpty == null) {
                break missingId;
            }

            id = R.id.tv_empty_msg;
            TextView tvEmptyMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyMsg == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order. The root cast is the last check
            // and fails only if rootView is not a ConstraintLayout.
            return new FragmentExploreBinding((ConstraintLayout) rootView, composeDiscoverBooks,
                    composeDiscoverySuite, flDiscoverBooks, llModernDiscovery, pbDiscoverLoading,
                    rvDiscoverBooks, rvFind, swipeRefreshLayout, titleBar, topBar,
                    tvDiscoverEmpty, tvEmptyMsg);
        }
        // Worked case: if the first four lookups succeed and pb_discover_loading is absent, id
        // equals R.id.pb_discover_loading and the message ends in id/pb_discover_loading. The
        // remaining seven ids are not searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
