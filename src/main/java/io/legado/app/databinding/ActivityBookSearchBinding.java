/*
 * Binds the book search screen layout, whose root is a ConstraintLayout, to ten typed child views.
 * inflate loads R.layout.activity_book_search and delegates to bind. bind resolves each id in turn
 * and either builds the holder or throws a NullPointerException naming the first absent view.
 * Because resolution happens once, up front, callers can use btnMenu, both ComposeView fields,
 * searchView and the other fields directly without null checks.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.legado.app.R;
import io.legado.app.ui.widget.SearchView;
import io.legado.app.ui.widget.anima.RefreshProgressBar;
import io.legado.app.ui.widget.dynamiclayout.DynamicFrameLayout;

/**
 * Built only by bind, because the constructor is private; each public field refers to a view
 * inside the root.
 */
public final class ActivityBookSearchBinding implements ViewBinding {
  /**
   * Root of the inflated layout; the cast to ConstraintLayout in bind throws ClassCastException if
   * the layout root has a different type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnMenu;

  @NonNull
  public final ComposeView composeInputHelp;

  @NonNull
  public final ComposeView composeResults;

  @NonNull
  public final DynamicFrameLayout contentView;

  @NonNull
  public final FloatingActionButton fbStartStop;

  @NonNull
  public final HorizontalScrollView hsvSourceGroupBar;

  @NonNull
  public final FrameLayout llInputHelp;

  @NonNull
  public final LinearLayout llSourceGroupTags;

  @NonNull
  public final RefreshProgressBar refreshProgressBar;

  @NonNull
  public final SearchView searchView;

  /**
   * Plain assignment of already-checked views; bind is the only caller.
   */
  private ActivityBookSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnMenu, @NonNull ComposeView composeInputHelp,
      @NonNull ComposeView composeResults, @NonNull DynamicFrameLayout contentView,
      @NonNull FloatingActionButton fbStartStop, @NonNull HorizontalScrollView hsvSourceGroupBar,
      @NonNull FrameLayout llInputHelp, @NonNull LinearLayout llSourceGroupTags,
      @NonNull RefreshProgressBar refreshProgressBar, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.composeInputHelp = composeInputHelp;
    this.composeResults = composeResults;
    this.contentView = contentView;
    this.fbStartStop = fbStartStop;
    this.hsvSourceGroupBar = hsvSourceGroupBar;
    this.llInputHelp = llInputHelp;
    this.llSourceGroupTags = llSourceGroupTags;
    this.refreshProgressBar = refreshProgressBar;
    this.searchView = searchView;
  }

  /**
   * Hands back the ConstraintLayout root, which the caller attaches when inflate was not asked to
   * attach it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent, so the XML layout_ attributes of the root produce no
   * LayoutParams.
   */
  @NonNull
  public static ActivityBookSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only. Passing true to LayoutInflater would make it return the
    // parent instead of the root that bind expects, so attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_book_search, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Assigning id before every lookup keeps the failing id available after the labelled break.
   * Order matters only for the message: with btn_menu and search_view both absent, the error names
   * btn_menu.
   */
  @NonNull
  public static ActivityBookSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_menu;
      AppCompatImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.compose_input_help;
      ComposeView composeInputHelp = ViewBindings.findChildViewById(rootView, id);
      if (composeInputHelp == null) {
        break missingId;
      }

      id = R.id.compose_results;
      ComposeView composeResults = ViewBindings.findChildViewById(rootView, id);
      if (composeResults == null) {
        break missingId;
      }

      id = R.id.content_view;
      DynamicFrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.fb_start_stop;
      FloatingActionButton fbStartStop = ViewBindings.findChildViewById(rootView, id);
      if (fbStartStop == null) {
        break missingId;
      }

      id = R.id.hsv_source_group_bar;
      HorizontalScrollView hsvSourceGroupBar = ViewBindings.findChildViewById(rootView, id);
      if (hsvSourceGroupBar == null) {
        break missingId;
      }

      id = R.id.ll_input_help;
      FrameLayout llInputHelp = ViewBindings.findChildViewById(rootView, id);
      if (llInputHelp == null) {
        break missingId;
      }

      id = R.id.ll_source_group_tags;
      LinearLayout llSourceGroupTags = ViewBindings.findChildViewById(rootView, id);
      if (llSourceGroupTags == null) {
        break missingId;
      }

      id = R.id.refresh_progress_bar;
      RefreshProgressBar refreshProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshProgressBar == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Runs only once all ten views were found; the root cast comes last.
      return new ActivityBookSearchBinding((ConstraintLayout) rootView, btnMenu, composeInputHelp,
          composeResults, contentView, fbStartStop, hsvSourceGroupBar, llInputHelp,
          llSourceGroupTags, refreshProgressBar, searchView);
    }
    // The numeric id is converted to its package:type/entry resource name so the message
    // identifies the view, e.g. one ending in id/fb_start_stop.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a partly filled binding; nothing is returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
