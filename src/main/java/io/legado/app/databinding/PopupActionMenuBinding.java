/*
 * Binds the popup_action_menu layout: a LinearLayout root with next and previous image views and
 * two RecyclerView lists. inflate builds the tree, and bind resolves the four ids in order,
 * throwing at the first missing one, then builds the binding in one constructor call. Callers
 * reach the root through getRoot and the children through the public final fields, which are set
 * only in the constructor.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

public final class PopupActionMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both arrow fields are typed AppCompatImageView, so a view under either id that is not an
   * AppCompatImageView fails the typed lookup with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView ivMenuNext;

  @NonNull
  public final AppCompatImageView ivMenuPrev;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewMore;

  private PopupActionMenuBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivMenuNext, @NonNull AppCompatImageView ivMenuPrev,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerViewMore) {
    this.rootView = rootView;
    this.ivMenuNext = ivMenuNext;
    this.ivMenuPrev = ivMenuPrev;
    this.recyclerView = recyclerView;
    this.recyclerViewMore = recyclerViewMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupActionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupActionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the result is the popup root rather than the parent; the optional
    // add below requires a non-null parent.
    View root = inflater.inflate(R.layout.popup_action_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupActionMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Setting id first means a break leaves the failed view's id behind. For example, with
      // neither RecyclerView present, recycler_view is reported.
      id = R.id.iv_menu_next;
      AppCompatImageView ivMenuNext = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuNext == null) {
        break missingId;
      }

      id = R.id.iv_menu_prev;
      AppCompatImageView ivMenuPrev = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuPrev == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_more;
      RecyclerView recyclerViewMore = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMore == null) {
        break missingId;
      }

      return new PopupActionMenuBinding((LinearLayout) rootView, ivMenuNext, ivMenuPrev,
          recyclerView, recyclerViewMore);
    }
    // The message combines fixed text with the resource name of the id held at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
