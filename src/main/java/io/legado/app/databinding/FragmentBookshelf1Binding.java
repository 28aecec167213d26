/*
 * Binds the fragment_bookshelf1 layout, rooted at a ConstraintLayout, to two typed children, a
 * MainTopBarView and a LockableViewPager. inflate creates the layout and passes its root to bind.
 * bind requires both children and returns an instance whose fields never hold null.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.LockableViewPager;
import io.legado.app.ui.widget.MainTopBarView;

public final class FragmentBookshelf1Binding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final MainTopBarView topBar;

    public final LockableViewPager viewPagerBookshelf;

    private FragmentBookshelf1Binding(ConstraintLayout rootView, MainTopBarView topBar,
            LockableViewPager viewPagerBookshelf) {
        this.rootView = rootView;
        this.topBar = topBar;
        this.viewPagerBookshelf = viewPagerBookshelf;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBookshelf1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBookshelf1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater and attaching afterward means bind always receives the
        // layout root rather than parent.
        View root = inflater.inflate(R.layout.fragment_bookshelf1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBookshelf1Binding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Two lookups run in order. If top_bar is missing, view_pager_bookshelf is never searched
        // and the error names top_bar.
        missingId: {
            id = R.id.top_bar;
            MainTopBarView topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.view_pager_bookshelf;
            LockableViewPager viewPagerBookshelf = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerBookshelf == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout; the cast happens only after both lookups
            // succeed.
            return new FragmentBookshelf1Binding((ConstraintLayout) rootView, topBar,
                    viewPagerBookshelf);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message joins the fixed prefix with the full resource name, ending for example in
        // id/view_pager_bookshelf.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
