/*
 * Gives typed access to the views of the manga reading menu: the title bar and its extra row, the
 * bottom menu with page seek bar, the previous and next chapter controls, and a background view.
 * The inflate and bind methods work the same way as in the page binding: inflation always ends in
 * bind, which looks up each child by ID in order. bind throws on the first ID it cannot find and
 * names it in the message. Every field is final and set once.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeSeekBar;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.text.AccentBgTextView;

/**
 * All field views belong to the tree returned by getRoot.
 */
public final class ViewMangaMenuBinding implements ViewBinding {
  /**
   * Holds the same object as vwMenuRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomMenu;

  @NonNull
  public final LinearLayout llMangaControlPill;

  @NonNull
  public final ThemeSeekBar seekReadPage;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final ConstraintLayout titleBarAddition;

  @NonNull
  public final TextView tvChapterName;

  @NonNull
  public final TextView tvChapterUrl;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvPre;

  @NonNull
  public final AccentBgTextView tvSourceAction;

  @NonNull
  public final View vwMenuBg;

  @NonNull
  public final ConstraintLayout vwMenuRoot;

  /**
   * Private, so only bind creates instances, and only after every lookup has succeeded.
   */
  private ViewMangaMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomMenu, @NonNull LinearLayout llMangaControlPill,
      @NonNull ThemeSeekBar seekReadPage, @NonNull TitleBar titleBar,
      @NonNull ConstraintLayout titleBarAddition, @NonNull TextView tvChapterName,
      @NonNull TextView tvChapterUrl, @NonNull TextView tvNext, @NonNull TextView tvPre,
      @NonNull AccentBgTextView tvSourceAction, @NonNull View vwMenuBg,
      @NonNull ConstraintLayout vwMenuRoot) {
    this.rootView = rootView;
    this.bottomMenu = bottomMenu;
    this.llMangaControlPill = llMangaControlPill;
    this.seekReadPage = seekReadPage;
    this.titleBar = titleBar;
    this.titleBarAddition = titleBarAddition;
    this.tvChapterName = tvChapterName;
    this.tvChapterUrl = tvChapterUrl;
    this.tvNext = tvNext;
    this.tvPre = tvPre;
    this.tvSourceAction = tvSourceAction;
    this.vwMenuBg = vwMenuBg;
    this.vwMenuRoot = vwMenuRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMangaMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMangaMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not passed to the inflater; parent only supplies layout params, and
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.view_manga_menu, parent, false);
    // Calling this with attachToParent true and a null parent fails, since addView is called on
    // parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMangaMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the first missing ID in this
    // sequence.
    missingId: {
      id = R.id.bottom_menu;
      LinearLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.ll_manga_control_pill;
      LinearLayout llMangaControlPill = ViewBindings.findChildViewById(rootView, id);
      if (llMangaControlPill == null) {
        break missingId;
      }

      id = R.id.seek_read_page;
      ThemeSeekBar seekReadPage = ViewBindings.findChildViewById(rootView, id);
      if (seekReadPage == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_bar_addition;
      ConstraintLayout titleBarAddition = ViewBindings.findChildViewById(rootView, id);
      if (titleBarAddition == null) {
        break missingId;
      }

      id = R.id.tv_chapter_name;
      TextView tvChapterName = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterName == null) {
        break missingId;
      }

      id = R.id.tv_chapter_url;
      TextView tvChapterUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvChapterUrl == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_pre;
      TextView tvPre = ViewBindings.findChildViewById(rootView, id);
      if (tvPre == null) {
        break missingId;
      }

      id = R.id.tv_source_action;
      AccentBgTextView tvSourceAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceAction == null) {
        break missingId;
      }

      id = R.id.vw_menu_bg;
      View vwMenuBg = ViewBindings.findChildViewById(rootView, id);
      if (vwMenuBg == null) {
        break missingId;
      }

      // This is the root itself, cast rather than looked up, because the child search skips the
      // root; a root of any other type throws ClassCastException.
      ConstraintLayout vwMenuRoot = (ConstraintLayout) rootView;

      return new ViewMangaMenuBinding((ConstraintLayout) rootView, bottomMenu, llMangaControlPill,
          seekReadPage, titleBar, titleBarAddition, tvChapterName, tvChapterUrl, tvNext, tvPre,
          tvSourceAction, vwMenuBg, vwMenuRoot);
    }
    // Resolves the leftover ID to its resource name for the exception message, which reports only
    // the first view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
