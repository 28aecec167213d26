/*
 * Holds typed references to the views of the item_ai_generated_image layout. Either inflate
 * overload builds the view tree and passes it to bind, which finds one image view and four text
 * views by id and stores them in final fields. bind needs a CardView root, which getRoot returns,
 * and every listed view must be present; otherwise it throws before any binding object exists.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

public final class ItemAiGeneratedImageBinding implements ViewBinding {
  /**
   * Layout root, already cast to CardView by bind, so getRoot can return it with that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvSelected;

  @NonNull
  public final TextView tvState;

  private ItemAiGeneratedImageBinding(@NonNull CardView rootView, @NonNull ImageView ivImage,
      @NonNull TextView tvName, @NonNull TextView tvPrompt, @NonNull TextView tvSelected,
      @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvName = tvName;
    this.tvPrompt = tvPrompt;
    this.tvSelected = tvSelected;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiGeneratedImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater builds no layout params for the root from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiGeneratedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params; the add is left to the
    // next step, and when attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.item_ai_generated_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiGeneratedImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Setting id before each lookup keeps it on the failed view after a break. For example, with
      // tv_name and tv_state both absent, the message names tv_name, because it comes first in
      // this order.
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_prompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      id = R.id.tv_selected;
      TextView tvSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvSelected == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      return new ItemAiGeneratedImageBinding((CardView) rootView, ivImage, tvName, tvPrompt,
          tvSelected, tvState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
