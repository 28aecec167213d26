/*
 * Binds the item_video_chapter layout, a FrameLayout root with a single text view found by the
 * camelCase id tvChapterName. inflate builds the tree, and bind looks the view up, throwing a
 * NullPointerException with the resource name when it is missing.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

public final class ItemVideoChapterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvChapterName;

  private ItemVideoChapterBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvChapterName) {
    this.rootView = rootView;
    this.tvChapterName = tvChapterName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching brings back the item root; the view is then added to parent only
    // when asked, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoChapterBinding bind(@NonNull View rootView) {
    int id = R.id.tvChapterName;
    TextView tvChapterName = ViewBindings.findChildViewById(rootView, id);
    if (tvChapterName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout, or this cast throws ClassCastException.
    return new ItemVideoChapterBinding((FrameLayout) rootView, tvChapterName);
  }
}
