/*
 * Binds the views of the dialog_ai_image_preview layout to public final fields: a LinearLayout
 * root with a PhotoView, a title TextView, an action container and four TextView buttons. inflate
 * creates the tree and passes it to bind. bind resolves the seven children by id and either builds
 * the binding or throws, naming the first one missing. getRoot returns the root itself.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.image.PhotoView;

public final class DialogAiImagePreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnFavorite;

  @NonNull
  public final TextView btnGroup;

  @NonNull
  public final TextView btnRename;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final TextView tvTitle;

  private DialogAiImagePreviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionContainer, @NonNull TextView btnDelete,
      @NonNull TextView btnFavorite, @NonNull TextView btnGroup, @NonNull TextView btnRename,
      @NonNull PhotoView photoView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.btnDelete = btnDelete;
    this.btnFavorite = btnFavorite;
    this.btnGroup = btnGroup;
    this.btnRename = btnRename;
    this.photoView = photoView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAiImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAiImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below rather than by the inflater, and asking for it with a
    // null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_ai_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAiImagePreviewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Seven lookups run in a fixed order and stop at the first absent view. If photo_view is
    // missing, id holds R.id.photo_view at the break, the exception names it, and tv_title is
    // never looked up.
    missingId: {
      id = R.id.action_container;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_favorite;
      TextView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btn_group;
      TextView btnGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnGroup == null) {
        break missingId;
      }

      id = R.id.btn_rename;
      TextView btnRename = ViewBindings.findChildViewById(rootView, id);
      if (btnRename == null) {
        break missingId;
      }

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This line runs only when all seven views were found. The root must be a LinearLayout, or
      // this cast throws ClassCastException.
      return new DialogAiImagePreviewBinding((LinearLayout) rootView, actionContainer, btnDelete,
          btnFavorite, btnGroup, btnRename, photoView, tvTitle);
    }
    // At this point id is the id of the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
