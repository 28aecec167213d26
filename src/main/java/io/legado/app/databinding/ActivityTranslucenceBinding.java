/*
 * Binds the activity_translucence layout, a single FrameLayout with no child views to look up.
 * Both inflate overloads end in bind, which only checks the root for null and casts it before
 * wrapping it.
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

public final class ActivityTranslucenceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityTranslucenceBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTranslucenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTranslucenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added by hand when attachToParent is true, so the parent's
    // layout parameters apply either way.
    View root = inflater.inflate(R.layout.activity_translucence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTranslucenceBinding bind(@NonNull View rootView) {
    // The only required view is the root, so a null root is reported as "rootView" rather than by
    // a resource id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityTranslucenceBinding((FrameLayout) rootView);
  }
}
