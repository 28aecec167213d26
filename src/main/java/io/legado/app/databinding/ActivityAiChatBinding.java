/*
 * Binds the activity_ai_chat layout, whose root is itself a ComposeView, so getRoot and
 * composeRoot hand back the same object. Either inflate overload loads the layout and passes it to
 * bind, and a caller that already holds the view can call bind directly.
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
 * AI 对话界面 - Compose版本
 */
public final class ActivityAiChatBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  @NonNull
  public final ComposeView composeRoot;

  private ActivityAiChatBinding(@NonNull ComposeView rootView, @NonNull ComposeView composeRoot) {
    this.rootView = rootView;
    this.composeRoot = composeRoot;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the inflater build matching layout params, while attaching is left to
    // addView below, which throws if parent is null.
    View root = inflater.inflate(R.layout.activity_ai_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiChatBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a ComposeView; any other type fails here with ClassCastException.
    ComposeView composeRoot = (ComposeView) rootView;
    return new ActivityAiChatBinding((ComposeView) rootView, composeRoot);
  }
}
