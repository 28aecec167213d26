/*
 * Binds the fragment_books layout, whose root is a FrameLayout, to four typed child views. inflate
 * creates the layout and calls bind. bind checks compose_bookshelf, refresh_layout, rv_bookshelf
 * and tv_empty_msg in that order, so all four must exist in the inflated tree. A returned instance
 * never holds null in its fields.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.recycler.scroller.FastScrollRecyclerView;

public final class FragmentBooksBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ComposeView composeBookshelf;

    public final SwipeRefreshLayout refreshLayout;

    public final FastScrollRecyclerView rvBookshelf;

    public final TextView tvEmptyMsg;

    private FragmentBooksBinding(FrameLayout rootView, ComposeView composeBookshelf,
            SwipeRefreshLayout refreshLayout, FastScrollRecyclerView rvBookshelf,
            TextView tvEmptyMsg) {
        this.rootView = rootView;
        this.composeBookshelf = composeBookshelf;
        this.refreshLayout = refreshLayout;
        this.rvBookshelf = rvBookshelf;
        this.tvEmptyMsg = tvEmptyMsg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and never attaches, so the caller must add getRoot() to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here. When attachToParent is true the root is
        // added below after inflation, so parent must not be null in that case.
        View root = inflater.inflate(R.layout.fragment_books, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBooksBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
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
            // The lookup is typed by the local variable, so rv_bookshelf must be a
            // FastScrollRecyclerView in the layout, or the assignment fails with
            // ClassCastException before the null check.
            FastScrollRecyclerView rvBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (rvBookshelf == null) {
                break missingId;
            }

            id = R.id.tv_empty_msg;
            TextView tvEmptyMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyMsg == null) {
                break missingId;
            }

            return new FragmentBooksBinding((FrameLayout) rootView, composeBookshelf, refreshLayout,
                    rvBookshelf, tvEmptyMsg);
        }
        // Reached only through a break, with id still set to the lookup that failed. For example,
        // if refresh_layout is absent the message ends with id/refresh_layout, and rv_bookshelf
        // and tv_empty_msg are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
