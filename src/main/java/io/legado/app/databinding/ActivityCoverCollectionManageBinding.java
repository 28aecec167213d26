/*
 * Binds the cover collection management layout, rooted in a LinearLayout, to six typed views:
 * three TextView buttons, a RecyclerView, a tab bar and a TitleBar. inflate loads
 * R.layout.activity_cover_collection_manage and delegates to bind. bind resolves the ids in field
 * order and throws a NullPointerException naming the first absent one. Because of this, a binding
 * never holds a null field.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.TitleBar;

/**
 * Created only by bind, through the private constructor, after every lookup has succeeded.
 */
public final class ActivityCoverCollectionManageBinding implements ViewBinding {
  /**
   * Root of the layout; bind's LinearLayout cast fails with ClassCastException for any other root
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnDay;

  @NonNull
  public final TextView btnNight;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TitleBar titleBar;

  private ActivityCoverCollectionManageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAdd, @NonNull TextView btnDay, @NonNull TextView btnNight,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout tabBar,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnDay = btnDay;
    this.btnNight = btnNight;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
    this.titleBar = titleBar;
  }

  /**
   * Returns the root for the caller to attach when inflate left it detached.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from its XML attributes.
   */
  @NonNull
  public static ActivityCoverCollectionManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoverCollectionManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for LayoutParams. With attach true, LayoutInflater would return the
    // parent, so attachment happens separately below.
    View root = inflater.inflate(R.layout.activity_cover_collection_manage, parent, false);
    // attachToParent true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id tracks the current lookup so the failure path can name it. With btn_day and title_bar both
   * absent, btn_day is reported because it is checked first.
   */
  @NonNull
  public static ActivityCoverCollectionManageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_add;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_day;
      TextView btnDay = ViewBindings.findChildViewById(rootView, id);
      if (btnDay == null) {
        break missingId;
      }

      id = R.id.btn_night;
      TextView btnNight = ViewBindings.findChildViewById(rootView, id);
      if (btnNight == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tab_bar;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all six views were found.
      return new ActivityCoverCollectionManageBinding((LinearLayout) rootView, btnAdd, btnDay,
          btnNight, recyclerView, tabBar, titleBar);
    }
    // Turns the numeric id into its package:type/entry resource name, e.g. one ending in
    // id/btn_night, so the error shows which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
