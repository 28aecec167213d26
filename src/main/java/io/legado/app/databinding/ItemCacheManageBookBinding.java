/*
 * Keeps typed references to the views of the item_cache_manage_book layout: six text views, a
 * CoverImageView, three LinearLayout sections and four more text views. inflate creates the tree
 * from that layout and hands it to bind. bind resolves all fourteen ids in a fixed order, then
 * builds the object in one constructor call. A LinearLayout root is required because bind casts to
 * it, and the root can only be read through getRoot.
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
import io.legado.app.ui.widget.image.CoverImageView;

public final class ItemCacheManageBookBinding implements ViewBinding {
  /**
   * Private, so the root is read only through getRoot; bind supplies it after casting to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The six btn fields are TextView instances, so bind throws ClassCastException if the layout
   * gives one of these ids a view that is not a TextView.
   */
  @NonNull
  public final TextView btnBookshelf;

  @NonNull
  public final TextView btnChapters;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnSource;

  @NonNull
  public final TextView btnStop;

  @NonNull
  public final TextView btnUpload;

  /**
   * The layout must declare iv_cover with CoverImageView or a subclass, or the typed lookup fails.
   */
  @NonNull
  public final CoverImageView ivCover;

  /**
   * The three lay fields are containers inside the root, looked up like any other view rather than
   * taken from the root itself.
   */
  @NonNull
  public final LinearLayout layActions;

  @NonNull
  public final LinearLayout layCacheState;

  @NonNull
  public final LinearLayout layInfo;

  @NonNull
  public final TextView tvCache;

  @NonNull
  public final TextView tvCacheState;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTask;

  private ItemCacheManageBookBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBookshelf, @NonNull TextView btnChapters, @NonNull TextView btnDelete,
      @NonNull TextView btnSource, @NonNull TextView btnStop, @NonNull TextView btnUpload,
      @NonNull CoverImageView ivCover, @NonNull LinearLayout layActions,
      @NonNull LinearLayout layCacheState, @NonNull LinearLayout layInfo, @NonNull TextView tvCache,
      @NonNull TextView tvCacheState, @NonNull TextView tvName, @NonNull TextView tvTask) {
    this.rootView = rootView;
    this.btnBookshelf = btnBookshelf;
    this.btnChapters = btnChapters;
    this.btnDelete = btnDelete;
    this.btnSource = btnSource;
    this.btnStop = btnStop;
    this.btnUpload = btnUpload;
    this.ivCover = ivCover;
    this.layActions = layActions;
    this.layCacheState = layCacheState;
    this.layInfo = layInfo;
    this.tvCache = tvCache;
    this.tvCacheState = tvCacheState;
    this.tvName = tvName;
    this.tvTask = tvTask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCacheManageBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCacheManageBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call, so the inflater returns the inflated root
    // rather than the parent. The root is then added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_cache_manage_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCacheManageBookBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Each id assignment comes before its lookup, so a break leaves id on the missing view. The
      // order below is the order of reporting: a layout lacking both btn_stop and tv_task reports
      // btn_stop.
      id = R.id.btn_bookshelf;
      TextView btnBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (btnBookshelf == null) {
        break missingId;
      }

      id = R.id.btn_chapters;
      TextView btnChapters = ViewBindings.findChildViewById(rootView, id);
      if (btnChapters == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_source;
      TextView btnSource = ViewBindings.findChildViewById(rootView, id);
      if (btnSource == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      TextView btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_upload;
      TextView btnUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      CoverImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.lay_actions;
      LinearLayout layActions = ViewBindings.findChildViewById(rootView, id);
      if (layActions == null) {
        break missingId;
      }

      id = R.id.lay_cache_state;
      LinearLayout layCacheState = ViewBindings.findChildViewById(rootView, id);
      if (layCacheState == null) {
        break missingId;
      }

      id = R.id.lay_info;
      LinearLayout layInfo = ViewBindings.findChildViewById(rootView, id);
      if (layInfo == null) {
        break missingId;
      }

      id = R.id.tv_cache;
      TextView tvCache = ViewBindings.findChildViewById(rootView, id);
      if (tvCache == null) {
        break missingId;
      }

      id = R.id.tv_cache_state;
      TextView tvCacheState = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheState == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_task;
      TextView tvTask = ViewBindings.findChildViewById(rootView, id);
      if (tvTask == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; the cast of rootView is the last check and
      // throws ClassCastException for a root that is not a LinearLayout.
      return new ItemCacheManageBookBinding((LinearLayout) rootView, btnBookshelf, btnChapters,
          btnDelete, btnSource, btnStop, btnUpload, ivCover, layActions, layCacheState, layInfo,
          tvCache, tvCacheState, tvName, tvTask);
    }
    // The resource name of the failed id goes into the NullPointerException message, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
