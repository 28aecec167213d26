/*
 * Gives typed access to the views of the dialog_read_selection_image layout: a LinearLayout root
 * holding a toolbar, a PhotoView, a progress bar, a prompt field, a state label and three text
 * buttons. inflate builds the layout and passes its root to bind. bind checks each of the eight
 * children by id in a fixed order before the private constructor stores them. A missing child ends
 * binding with a NullPointerException naming its id, so a returned binding always has every field
 * set.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.image.PhotoView;

/**
 * Unlike the read-aloud binding, the root is kept in one private field only, and it is not looked
 * up by an id of its own. bind casts it only when constructing.
 */
public final class DialogReadSelectionImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnInsert;

  @NonNull
  public final TextView btnOptimizePrompt;

  @NonNull
  public final TextView btnRegenerate;

  @NonNull
  public final EditText etPrompt;

  /**
   * PhotoView is the app's own widget class. The view at photo_view must be of that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView tvState;

  private DialogReadSelectionImageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnInsert, @NonNull TextView btnOptimizePrompt,
      @NonNull TextView btnRegenerate, @NonNull EditText etPrompt, @NonNull PhotoView photoView,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolBar, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.btnInsert = btnInsert;
    this.btnOptimizePrompt = btnOptimizePrompt;
    this.btnRegenerate = btnRegenerate;
    this.etPrompt = etPrompt;
    this.photoView = photoView;
    this.progressBar = progressBar;
    this.toolBar = toolBar;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReadSelectionImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always passed as false and the root is added by hand, so the inflated root
   * itself is what reaches bind. attachToParent true therefore requires a non-null parent.
   */
  @NonNull
  public static DialogReadSelectionImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_read_selection_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReadSelectionImageBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id for the error message.
    int id;
    // Lookups run in the order written, so when several children are absent only the first in that
    // order appears in the error.
    missingId: {
      id = R.id.btn_insert;
      TextView btnInsert = ViewBindings.findChildViewById(rootView, id);
      if (btnInsert == null) {
        break missingId;
      }

      id = R.id.btn_optimize_prompt;
      TextView btnOptimizePrompt = ViewBindings.findChildViewById(rootView, id);
      if (btnOptimizePrompt == null) {
        break missingId;
      }

      id = R.id.btn_regenerate;
      TextView btnRegenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnRegenerate == null) {
        break missingId;
      }

      id = R.id.et_prompt;
      EditText etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all eight lookups. A root of another
      // type therefore throws ClassCastException only when every child was found.
      return new DialogReadSelectionImageBinding((LinearLayout) rootView, btnInsert,
          btnOptimizePrompt, btnRegenerate, etPrompt, photoView, progressBar, toolBar, tvState);
    }
    // id holds the last id tried, which is the missing one. getResourceName gives its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
