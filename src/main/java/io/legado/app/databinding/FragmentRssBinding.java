/*
 * Binds the fragment_rss layout, rooted at a ConstraintLayout, to nine typed descendants. These
 * are three FrameLayouts, a ProgressBar, a RecyclerViewAtPager2, a SwipeRefreshLayout, a TitleBar,
 * a MainTopBarView and a TextView. The inflate overloads build the tree and pass its root to bind,
 * the only caller of the private constructor. bind checks the nine ids one by one and either
 * returns an instance with all fields set or throws for the first missing id, so no field needs a
 * null check.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.MainTopBarView;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.recycler.RecyclerViewAtPager2;

public final class FragmentRssBinding implements ViewBinding {
    /**
     * getRoot returns this view, the same object passed to bind.
     */
    private final ConstraintLayout rootView;

    public final FrameLayout flRssContent;

    public final ProgressBar pbRssLoading;

    /**
     * Bound from R.id.recycler_view and typed as RecyclerViewAtPager2, not a plain RecyclerView.
     */
    public final RecyclerViewAtPager2 recyclerView;

    public final FrameLayout rssFragmentContainer;

    public final FrameLayout rssWebContainer;

    public final SwipeRefreshLayout swipeRefreshLayout;

    public final TitleBar titleBar;

    public final MainTopBarView topBar;

    public final TextView tvEmptyMsg;

    private FragmentRssBinding(ConstraintLayout rootView, FrameLayout flRssContent,
            ProgressBar pbRssLoading, RecyclerViewAtPager2 recyclerView,
            FrameLayout rssFragmentContainer, FrameLayout rssWebContainer,
            SwipeRefreshLayout swipeRefreshLayout, TitleBar titleBar, MainTopBarView topBar,
            TextView tvEmptyMsg) {
        this.rootView = rootView;
        this.flRssContent = flRssContent;
        this.pbRssLoading = pbRssLoading;
        this.recyclerView = recyclerView;
        this.rssFragmentContainer = rssFragmentContainer;
        this.rssWebContainer = rssWebContainer;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.titleBar = titleBar;
        this.topBar = topBar;
        this.tvEmptyMsg = tvEmptyMsg;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRssBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to passing a null parent and false, so the returned root is unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRssBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching, so it returns the layout root for bind. When
        // attachToParent is true, that root is then added to parent, which must be non-null.
        View root = inflater.inflate(R.layout.fragment_rss, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRssBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Each of the nine lookups below sets id first, so a break always leaves id on the view
        // that was missing.
        missingId: {
            id = R.id.fl_rss_content;
            FrameLayout flRssContent = ViewBindings.findChildViewById(rootView, id);
            if (flRssContent == null) {
                break missingId;
            }

            id = R.id.pb_rss_loading;
            ProgressBar pbRssLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbRssLoading == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            // Typed lookup: a recycler_view of a type other than RecyclerViewAtPager2 fails the
            // assignment with ClassCastException instead of reaching the null check.
            RecyclerViewAtPager2 recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.rss_fragment_container;
            FrameLayout rssFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (rssFragmentContainer == null) {
                break missingId;
            }

            id = R.id.rss_web_container;
            FrameLayout rssWebContainer = ViewBindings.findChildViewById(rootView, id);
            if (rssWebContainer == null) {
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
            // MainTopBarView under top_bar and TitleBar under title_bar are separate required
            // views.
            MainTopBarView topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.tv_empty_msg;
            TextView tvEmptyMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyMsg == null) {
                break missingId;
            }

            // rootView is cast only after all nine lookups succeed. A root that is not a
            // ConstraintLayout throws ClassCastException.
            return new FragmentRssBinding((ConstraintLayout) rootView, flRssContent, pbRssLoading,
                    recyclerView, rssFragmentContainer, rssWebContainer, swipeRefreshLayout,
                    titleBar, topBar, tvEmptyMsg);
        }
        // For example, with fl_rss_content and pb_rss_loading present but recycler_view absent,
        // the message ends in id/recycler_view and the last six ids go unchecked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
