/*
 * Binds the activity_ai_world_book_manage layout, whose root is one ComposeView, so the private
 * root and the public composeRoot field point to the same view. inflate loads the layout and hands
 * it to bind, which can also be called on a view inflated elsewhere.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import io.legado.app.R;

/**
 * 世界书管理界面 - Compose版本
 */
public final class ActivityAiWorldBookManageBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  @NonNull
  public final ComposeView composeRoot;

  private ActivityAiWorldBookManageBinding(@NonNull ComposeView rootView,
      @NonNull ComposeView composeRoot) {
    this.rootView = rootView;
    this.composeRoot = composeRoot;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiWorldBookManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiWorldBookManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching is done by addView when requested,
    // and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_ai_world_book_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiWorldBookManageBinding bind(@NonNull View rootView) {
    // A null view is rejected with a NullPointerException whose message names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ComposeView fails on this cast with ClassCastException.
    ComposeView composeRoot = (ComposeView) rootView;
    return new ActivityAiWorldBookManageBinding((ComposeView) rootView, composeRoot);
  }
}
