/*
 * Binds the reading screen layout to typed fields. Either inflate overload loads
 * R.layout.activity_book_read, optionally adds it to a parent, and passes the root to bind. bind
 * looks up eleven child views by id and stores them, with the FrameLayout root, in one holder
 * whose fields are final. A caller gets either a fully filled binding or a NullPointerException
 * naming the first id that could not be found, so no field ever needs a null check.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.book.read.ReadAiFloatingPanel;
import io.legado.app.ui.book.read.ReadAiSummaryPanel;
import io.legado.app.ui.book.read.ReadAloudPlayerPanel;
import io.legado.app.ui.book.read.ReadMenu;
import io.legado.app.ui.book.read.SearchMenu;
import io.legado.app.ui.book.read.epub.EpubReadView;
import io.legado.app.ui.book.read.page.ReadView;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate, and
 * every field has been verified non-null by then.
 */
public final class ActivityBookReadBinding implements ViewBinding {
  /**
   * The layout root that bind cast to FrameLayout; a layout whose root is another type fails that
   * cast with ClassCastException after all lookups pass.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cursorLeft;

  @NonNull
  public final ImageView cursorRight;

  @NonNull
  public final EpubReadView epubReadView;

  @NonNull
  public final View navigationBar;

  @NonNull
  public final ReadAiFloatingPanel readAiPanel;

  @NonNull
  public final ReadAiSummaryPanel readAiSummaryPanel;

  @NonNull
  public final ReadAloudPlayerPanel readAloudPlayerPanel;

  @NonNull
  public final ReadMenu readMenu;

  @NonNull
  public final ReadView readView;

  @NonNull
  public final SearchMenu searchMenu;

  @NonNull
  public final View textMenuPosition;

  /**
   * Stores the references exactly as given; all checking is done in bind, its only caller.
   */
  private ActivityBookReadBinding(@NonNull FrameLayout rootView, @NonNull ImageView cursorLeft,
      @NonNull ImageView cursorRight, @NonNull EpubReadView epubReadView,
      @NonNull View navigationBar, @NonNull ReadAiFloatingPanel readAiPanel,
      @NonNull ReadAiSummaryPanel readAiSummaryPanel,
      @NonNull ReadAloudPlayerPanel readAloudPlayerPanel, @NonNull ReadMenu readMenu,
      @NonNull ReadView readView, @NonNull SearchMenu searchMenu,
      @NonNull View textMenuPosition) {
    this.rootView = rootView;
    this.cursorLeft = cursorLeft;
    this.cursorRight = cursorRight;
    this.epubReadView = epubReadView;
    this.navigationBar = navigationBar;
    this.readAiPanel = readAiPanel;
    this.readAiSummaryPanel = readAiSummaryPanel;
    this.readAloudPlayerPanel = readAloudPlayerPanel;
    this.readMenu = readMenu;
    this.readView = readView;
    this.searchMenu = searchMenu;
    this.textMenuPosition = textMenuPosition;
  }

  /**
   * Returns the root passed in at construction, which is the view a caller must attach itself when
   * inflate ran with attachToParent false.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's layout_ attributes from the XML are not turned into
   * LayoutParams, and nothing is attached.
   */
  @NonNull
  public static ActivityBookReadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching LayoutParams. Attach is false because
    // LayoutInflater would then return the parent rather than the layout root, and bind needs the
    // root.
    View root = inflater.inflate(R.layout.activity_book_read, parent, false);
    // attachToParent true needs a non-null parent, since addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is reassigned before each lookup, so when a lookup returns null it holds exactly the id
   * that failed. Lookups run in field order: if both cursor_left and read_menu are absent, only
   * cursor_left is reported.
   */
  @NonNull
  public static ActivityBookReadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cursor_left;
      ImageView cursorLeft = ViewBindings.findChildViewById(rootView, id);
      if (cursorLeft == null) {
        break missingId;
      }

      id = R.id.cursor_right;
      ImageView cursorRight = ViewBindings.findChildViewById(rootView, id);
      if (cursorRight == null) {
        break missingId;
      }

      id = R.id.epub_read_view;
      EpubReadView epubReadView = ViewBindings.findChildViewById(rootView, id);
      if (epubReadView == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      View navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.read_ai_panel;
      ReadAiFloatingPanel readAiPanel = ViewBindings.findChildViewById(rootView, id);
      if (readAiPanel == null) {
        break missingId;
      }

      id = R.id.read_ai_summary_panel;
      ReadAiSummaryPanel readAiSummaryPanel = ViewBindings.findChildViewById(rootView, id);
      if (readAiSummaryPanel == null) {
        break missingId;
      }

      id = R.id.read_aloud_player_panel;
      ReadAloudPlayerPanel readAloudPlayerPanel = ViewBindings.findChildViewById(rootView, id);
      if (readAloudPlayerPanel == null) {
        break missingId;
      }

      id = R.id.read_menu;
      ReadMenu readMenu = ViewBindings.findChildViewById(rootView, id);
      if (readMenu == null) {
        break missingId;
      }

      id = R.id.read_view;
      ReadView readView = ViewBindings.findChildViewById(rootView, id);
      if (readView == null) {
        break missingId;
      }

      id = R.id.search_menu;
      SearchMenu searchMenu = ViewBindings.findChildViewById(rootView, id);
      if (searchMenu == null) {
        break missingId;
      }

      id = R.id.text_menu_position;
      View textMenuPosition = ViewBindings.findChildViewById(rootView, id);
      if (textMenuPosition == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded.
      return new ActivityBookReadBinding((FrameLayout) rootView, cursorLeft, cursorRight,
          epubReadView, navigationBar, readAiPanel, readAiSummaryPanel, readAloudPlayerPanel,
          readMenu, readView, searchMenu, textMenuPosition);
    }
    // getResourceName turns the numeric id into its readable package:type/entry form, such as one
    // ending in id/search_menu, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
