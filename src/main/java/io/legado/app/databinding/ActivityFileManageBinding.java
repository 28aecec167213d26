/*
 * Binds the activity_file_manage layout, whose root FrameLayout is itself the container, so no
 * child lookup is needed. inflate loads the layout without attaching it, optionally adds it to the
 * parent, and passes the root to bind.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.legado.app.R;

public final class ActivityFileManageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  private ActivityFileManageBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_file_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileManageBinding bind(@NonNull View rootView) {
    // Gives a named NullPointerException at runtime, since the @NonNull annotation does not check
    // anything itself.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // container is the root view itself, so both fields point to the same FrameLayout. The cast
    // throws ClassCastException if the root is some other view type.
    FrameLayout container = (FrameLayout) rootView;

    return new ActivityFileManageBinding((FrameLayout) rootView, container);
  }
}
