/*
 * Binds the activity_ai_image_gallery layout to typed fields: a search box, a filter container, a
 * RecyclerView, an empty-state TextView, a title bar, and a batch bar with a count label and four
 * batch TextViews. Both inflate overloads end in bind. bind resolves each view by id among the
 * descendants of the root LinearLayout and builds the binding only when all eleven are found.
 * Otherwise it throws a NullPointerException that names the first id it could not find.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * AI图库界面 - View版本
 */
public final class ActivityAiImageGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout batchBar;

  @NonNull
  public final TextView btnBatchCancel;

  @NonNull
  public final TextView btnBatchDelete;

  @NonNull
  public final TextView btnBatchGroup;

  @NonNull
  public final TextView btnBatchSelectAll;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvBatchCount;

  @NonNull
  public final TextView tvEmpty;

  private ActivityAiImageGalleryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout batchBar, @NonNull TextView btnBatchCancel,
      @NonNull TextView btnBatchDelete, @NonNull TextView btnBatchGroup,
      @NonNull TextView btnBatchSelectAll, @NonNull EditText etSearch,
      @NonNull LinearLayout filterContainer, @NonNull RecyclerView recyclerView,
      @NonNull TitleBar titleBar, @NonNull TextView tvBatchCount, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.batchBar = batchBar;
    this.btnBatchCancel = btnBatchCancel;
    this.btnBatchDelete = btnBatchDelete;
    this.btnBatchGroup = btnBatchGroup;
    this.btnBatchSelectAll = btnBatchSelectAll;
    this.etSearch = etSearch;
    this.filterContainer = filterContainer;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
    this.tvBatchCount = tvBatchCount;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiImageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no parent layout params and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiImageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params suited to it. Attaching
    // is done by the addView below, so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_ai_image_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiImageGalleryBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor call, with id
    // still holding the view that was not found.
    missingId: {
      id = R.id.batch_bar;
      LinearLayout batchBar = ViewBindings.findChildViewById(rootView, id);
      if (batchBar == null) {
        break missingId;
      }

      id = R.id.btn_batch_cancel;
      TextView btnBatchCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchCancel == null) {
        break missingId;
      }

      id = R.id.btn_batch_delete;
      TextView btnBatchDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchDelete == null) {
        break missingId;
      }

      id = R.id.btn_batch_group;
      TextView btnBatchGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchGroup == null) {
        break missingId;
      }

      id = R.id.btn_batch_select_all;
      TextView btnBatchSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnBatchSelectAll == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.filter_container;
      LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // Lookups run in this fixed order and stop at the first gap, so only one id is reported. For
      // example, if both recycler_view and tv_empty are absent, the message names recycler_view.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_batch_count;
      TextView tvBatchCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBatchCount == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so the layout's top-level element must be one or this
      // throws ClassCastException.
      return new ActivityAiImageGalleryBinding((LinearLayout) rootView, batchBar, btnBatchCancel,
          btnBatchDelete, btnBatchGroup, btnBatchSelectAll, etSearch, filterContainer, recyclerView,
          titleBar, tvBatchCount, tvEmpty);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing tv_empty
    // gives a message ending in id/tv_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
