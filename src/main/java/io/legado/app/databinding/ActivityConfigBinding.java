/*
 * Binds the activity_config layout. inflate builds the view tree with no parent and hands it to
 * bind, which finds the frame layout and the title bar by id and keeps them, with the root, in
 * final fields. If a view is missing, bind throws a NullPointerException that names the id it was
 * looking for.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.TitleBar;

/**
 * Handles to the views of activity_config.
 */
public final class ActivityConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout configFrameLayout;

  @NonNull
  public final TitleBar titleBar;

  private ActivityConfigBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout configFrameLayout, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.configFrameLayout = configFrameLayout;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout attributes on the XML root are not turned into LayoutParams
    // for any container.
    return bind(inflater.inflate(R.layout.activity_config, null, false));
  }

  @NonNull
  public static ActivityConfigBinding bind(@NonNull View rootView) {
    // id always holds the id of the current lookup, so after a failed lookup the error below names
    // the view that is missing.
    int id = R.id.configFrameLayout;
    FrameLayout configFrameLayout = ViewBindings.findChildViewById(rootView, id);
    if (configFrameLayout != null) {
      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar != null) {
        return new ActivityConfigBinding((LinearLayout) rootView, configFrameLayout, titleBar);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
