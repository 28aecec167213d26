/*
 * Binds the cache management screen layout, rooted in a LinearLayout, to twelve typed views: two
 * bars, five TextView buttons, a RecyclerView, a RotateLoading, a TitleBar and two TextViews.
 * inflate loads R.layout.activity_cache_manage and calls bind. bind checks each id in field order
 * and stops at the first one that is absent, throwing a NullPointerException named after it. Since
 * the binding only exists when all twelve were found, holders of it can read every field without
 * guarding against null.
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
import io.legado.app.ui.widget.anima.RotateLoading;

/**
 * Only bind creates instances, via the private constructor, after verifying every view.
 */
public final class ActivityCacheManageBinding implements ViewBinding {
  /**
   * Inflated root; bind's LinearLayout cast throws ClassCastException if the layout root is of
   * another type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout batchBar;

  @NonNull
  public final TextView btnAudio;

  @NonNull
  public final TextView btnBooks;

  @NonNull
  public final TextView btnDeleteAll;

  @NonNull
  public final TextView btnManga;

  @NonNull
  public final TextView btnUploadAll;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RotateLoading rotateLoading;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvSummary;

  /**
   * Copies the verified references into final fields; bind is the only caller.
   */
  private ActivityCacheManageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout batchBar, @NonNull TextView btnAudio, @NonNull TextView btnBooks,
      @NonNull TextView btnDeleteAll, @NonNull TextView btnManga, @NonNull TextView btnUploadAll,
      @NonNull RecyclerView recyclerView, @NonNull RotateLoading rotateLoading,
      @NonNull LinearLayout tabBar, @NonNull TitleBar titleBar, @NonNull TextView tvEmpty,
      @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.batchBar = batchBar;
    this.btnAudio = btnAudio;
    this.btnBooks = btnBooks;
    this.btnDeleteAll = btnDeleteAll;
    this.btnManga = btnManga;
    this.btnUploadAll = btnUploadAll;
    this.recyclerView = recyclerView;
    this.rotateLoading = rotateLoading;
    this.tabBar = tabBar;
    this.titleBar = titleBar;
    this.tvEmpty = tvEmpty;
    this.tvSummary = tvSummary;
  }

  /**
   * Returns the LinearLayout root; the caller attaches it when inflate did not.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's XML layout_ attributes are ignored and the view stays detached.
   */
  @NonNull
  public static ActivityCacheManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCacheManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's LayoutParams. Attaching through LayoutInflater would
    // return the parent, not the root bind needs, so attaching happens on the next lines instead.
    View root = inflater.inflate(R.layout.activity_cache_manage, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Setting id before each lookup lets the code after the block report exactly which view was
   * missing. Only the first gap is reported: if batch_bar and tv_summary are both absent, the
   * message names batch_bar.
   */
  @NonNull
  public static ActivityCacheManageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.batch_bar;
      LinearLayout batchBar = ViewBindings.findChildViewById(rootView, id);
      if (batchBar == null) {
        break missingId;
      }

      id = R.id.btn_audio;
      TextView btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btn_books;
      TextView btnBooks = ViewBindings.findChildViewById(rootView, id);
      if (btnBooks == null) {
        break missingId;
      }

      id = R.id.btn_delete_all;
      TextView btnDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAll == null) {
        break missingId;
      }

      id = R.id.btn_manga;
      TextView btnManga = ViewBindings.findChildViewById(rootView, id);
      if (btnManga == null) {
        break missingId;
      }

      id = R.id.btn_upload_all;
      TextView btnUploadAll = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadAll == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rotate_loading;
      RotateLoading rotateLoading = ViewBindings.findChildViewById(rootView, id);
      if (rotateLoading == null) {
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

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // Reached only once all twelve lookups have returned non-null views.
      return new ActivityCacheManageBinding((LinearLayout) rootView, batchBar, btnAudio, btnBooks,
          btnDeleteAll, btnManga, btnUploadAll, recyclerView, rotateLoading, tabBar, titleBar,
          tvEmpty, tvSummary);
    }
    // Converts the numeric id to its package:type/entry resource name, e.g. one ending in
    // id/tab_bar, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // On this path bind throws rather than returning a binding with gaps.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
