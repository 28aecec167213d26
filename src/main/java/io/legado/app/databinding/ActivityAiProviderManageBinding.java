/*
 * Binds the activity_ai_provider_manage layout, whose whole content is a single ComposeView, so
 * getRoot and composeRoot return the same object. Both inflate overloads end in bind, which checks
 * and casts the given view.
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
 * AI 配置供应商管理界面 - Compose版本
 */
public final class ActivityAiProviderManageBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  @NonNull
  public final ComposeView composeRoot;

  private ActivityAiProviderManageBinding(@NonNull ComposeView rootView,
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
  public static ActivityAiProviderManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiProviderManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while the addView below does
    // the attaching, which throws if parent is null.
    View root = inflater.inflate(R.layout.activity_ai_provider_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiProviderManageBinding bind(@NonNull View rootView) {
    // An explicit check, so a null view fails with a NullPointerException whose message names
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a ComposeView; any other type fails with ClassCastException.
    ComposeView composeRoot = (ComposeView) rootView;
    return new ActivityAiProviderManageBinding((ComposeView) rootView, composeRoot);
  }
}
