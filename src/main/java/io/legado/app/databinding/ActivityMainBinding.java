/*
 * Connects the activity_main layout to code by holding a typed, final reference to each view that
 * the main screen looks up by id: bottom navigation pieces, a search button, a side navigation
 * panel with its rows, and a view pager. Callers get an instance from inflate, which inflates the
 * layout and passes its root to bind, or call bind themselves on an already inflated tree. bind
 * looks up each id in a fixed order and stops at the first one it cannot find, throwing with that
 * id's resource name. Instances are only ever built by bind, so every field is non-null once a
 * caller holds one.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeBottomNavigationVIew;
import io.legado.app.ui.widget.LockableViewPager;
import io.legado.app.ui.widget.StableLiquidGlassView;
import io.legado.app.ui.widget.image.CircleImageView;

/**
 * Implements ViewBinding so that generic code can get the inflated tree from getRoot; all view
 * fields are public and final and are set once in the private constructor, so swapping a view
 * means inflating again rather than reassigning.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout; it is not found by id like the other
   * fields, and getRoot is its only outlet.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field and the eight bottom navigation fields after it come from ids under the bottom area
   * of the layout; each must exist for bind to succeed.
   */
  @NonNull
  public final ConstraintLayout bottomControls;

  @NonNull
  public final FrameLayout bottomNavigationGlass;

  /**
   * Typed as StableLiquidGlassView, so the view with this id in the layout must be that class or a
   * subclass, or bind fails with a ClassCastException rather than the missing-id error.
   */
  @NonNull
  public final StableLiquidGlassView bottomNavigationGlassView;

  @NonNull
  public final FrameLayout bottomNavigationIndicatorContainer;

  @NonNull
  public final StableLiquidGlassView bottomNavigationIndicatorGlassView;

  @NonNull
  public final View bottomNavigationIndicatorOverlay;

  @NonNull
  public final View bottomNavigationShellOverlay;

  @NonNull
  public final ThemeBottomNavigationVIew bottomNavigationView;

  /**
   * One of two ComposeView fields; they are found like any other view, and nothing here sets
   * content on them.
   */
  @NonNull
  public final ComposeView bottomNavigationWallpaper;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ComposeView liquidGlassSampleBackground;

  /**
   * The search button is split over five fields (container, button, glass view, icon, shell
   * overlay), each with its own required id.
   */
  @NonNull
  public final FrameLayout searchButton;

  @NonNull
  public final FrameLayout searchButtonContainer;

  @NonNull
  public final StableLiquidGlassView searchButtonGlassView;

  @NonNull
  public final AppCompatImageView searchButtonIcon;

  @NonNull
  public final View searchButtonShellOverlay;

  /**
   * CircleImageView is a project class, so the layout must declare exactly that view type under
   * this id.
   */
  @NonNull
  public final CircleImageView sideGoalAvatar;

  @NonNull
  public final TextView sideGoalToday;

  @NonNull
  public final TextView sideGoalUserName;

  @NonNull
  public final AppCompatImageButton sideNavAi;

  @NonNull
  public final LinearLayout sideNavAiRow;

  @NonNull
  public final TextView sideNavAiText;

  @NonNull
  public final AppCompatImageButton sideNavBookshelf;

  /**
   * Unlike the other side navigation rows, this one is a LinearLayout named as holding groups;
   * bind only checks that it exists and puts nothing in it.
   */
  @NonNull
  public final LinearLayout sideNavBookshelfGroups;

  @NonNull
  public final LinearLayout sideNavBookshelfRow;

  @NonNull
  public final TextView sideNavBookshelfText;

  @NonNull
  public final AppCompatImageButton sideNavDiscovery;

  @NonNull
  public final LinearLayout sideNavDiscoveryRow;

  @NonNull
  public final TextView sideNavDiscoveryText;

  @NonNull
  public final AppCompatImageButton sideNavMyConfig;

  @NonNull
  public final LinearLayout sideNavMyConfigRow;

  @NonNull
  public final TextView sideNavMyConfigText;

  @NonNull
  public final AppCompatImageButton sideNavReadRecord;

  @NonNull
  public final LinearLayout sideNavReadRecordRow;

  @NonNull
  public final TextView sideNavReadRecordText;

  @NonNull
  public final AppCompatImageButton sideNavRss;

  @NonNull
  public final LinearLayout sideNavRssRow;

  @NonNull
  public final TextView sideNavRssText;

  /**
   * The side navigation fields run from here down to sideSearchRow; they are stored flat, not
   * nested, even where the layout nests them.
   */
  @NonNull
  public final ImageView sideNavigationBackground;

  @NonNull
  public final LinearLayout sideNavigationContent;

  @NonNull
  public final LinearLayout sideNavigationHeader;

  @NonNull
  public final FrameLayout sideNavigationPanel;

  @NonNull
  public final View sideNavigationScrim;

  @NonNull
  public final NestedScrollView sideNavigationScroll;

  @NonNull
  public final LinearLayout sideNavigationView;

  @NonNull
  public final AppCompatImageButton sideSearchButton;

  @NonNull
  public final LinearLayout sideSearchRow;

  /**
   * LockableViewPager is a project class; bind only checks it is present and of this type.
   */
  @NonNull
  public final LockableViewPager viewPagerMain;

  /**
   * Private, so bind is the only way to build an instance and every argument has already passed
   * bind's null checks. Many parameters share a type (several LinearLayout, TextView and
   * AppCompatImageButton), so a swapped argument at the call in bind would still compile but wire
   * the wrong view to a field.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomControls, @NonNull FrameLayout bottomNavigationGlass,
      @NonNull StableLiquidGlassView bottomNavigationGlassView,
      @NonNull FrameLayout bottomNavigationIndicatorContainer,
      @NonNull StableLiquidGlassView bottomNavigationIndicatorGlassView,
      @NonNull View bottomNavigationIndicatorOverlay, @NonNull View bottomNavigationShellOverlay,
      @NonNull ThemeBottomNavigationVIew bottomNavigationView,
      @NonNull ComposeView bottomNavigationWallpaper, @NonNull FrameLayout contentContainer,
      @NonNull ComposeView liquidGlassSampleBackground, @NonNull FrameLayout searchButton,
      @NonNull FrameLayout searchButtonContainer,
      @NonNull StableLiquidGlassView searchButtonGlassView,
      @NonNull AppCompatImageView searchButtonIcon, @NonNull View searchButtonShellOverlay,
      @NonNull CircleImageView sideGoalAvatar, @NonNull TextView sideGoalToday,
      @NonNull TextView sideGoalUserName, @NonNull AppCompatImageButton sideNavAi,
      @NonNull LinearLayout sideNavAiRow, @NonNull TextView sideNavAiText,
      @NonNull AppCompatImageButton sideNavBookshelf,
      @NonNull LinearLayout sideNavBookshelfGroups, @NonNull LinearLayout sideNavBookshelfRow,
      @NonNull TextView sideNavBookshelfText, @NonNull AppCompatImageButton sideNavDiscovery,
      @NonNull LinearLayout sideNavDiscoveryRow, @NonNull TextView sideNavDiscoveryText,
      @NonNull AppCompatImageButton sideNavMyConfig, @NonNull LinearLayout sideNavMyConfigRow,
      @NonNull TextView sideNavMyConfigText, @NonNull AppCompatImageButton sideNavReadRecord,
      @NonNull LinearLayout sideNavReadRecordRow, @NonNull TextView sideNavReadRecordText,
      @NonNull AppCompatImageButton sideNavRss, @NonNull LinearLayout sideNavRssRow,
      @NonNull TextView sideNavRssText, @NonNull ImageView sideNavigationBackground,
      @NonNull LinearLayout sideNavigationContent, @NonNull LinearLayout sideNavigationHeader,
      @NonNull FrameLayout sideNavigationPanel, @NonNull View sideNavigationScrim,
      @NonNull NestedScrollView sideNavigationScroll, @NonNull LinearLayout sideNavigationView,
      @NonNull AppCompatImageButton sideSearchButton, @NonNull LinearLayout sideSearchRow,
      @NonNull LockableViewPager viewPagerMain) {
    // Each field is assigned straight from the parameter of the same name; no view is checked,
    // copied or changed here.
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.bottomNavigationGlass = bottomNavigationGlass;
    this.bottomNavigationGlassView = bottomNavigationGlassView;
    this.bottomNavigationIndicatorContainer = bottomNavigationIndicatorContainer;
    this.bottomNavigationIndicatorGlassView = bottomNavigationIndicatorGlassView;
    this.bottomNavigationIndicatorOverlay = bottomNavigationIndicatorOverlay;
    this.bottomNavigationShellOverlay = bottomNavigationShellOverlay;
    this.bottomNavigationView = bottomNavigationView;
    this.bottomNavigationWallpaper = bottomNavigationWallpaper;
    this.contentContainer = contentContainer;
    this.liquidGlassSampleBackground = liquidGlassSampleBackground;
    this.searchButton = searchButton;
    this.searchButtonContainer = searchButtonContainer;
    this.searchButtonGlassView = searchButtonGlassView;
    this.searchButtonIcon = searchButtonIcon;
    this.searchButtonShellOverlay = searchButtonShellOverlay;
    this.sideGoalAvatar = sideGoalAvatar;
    this.sideGoalToday = sideGoalToday;
    this.sideGoalUserName = sideGoalUserName;
    this.sideNavAi = sideNavAi;
    this.sideNavAiRow = sideNavAiRow;
    this.sideNavAiText = sideNavAiText;
    this.sideNavBookshelf = sideNavBookshelf;
    this.sideNavBookshelfGroups = sideNavBookshelfGroups;
    this.sideNavBookshelfRow = sideNavBookshelfRow;
    this.sideNavBookshelfText = sideNavBookshelfText;
    this.sideNavDiscovery = sideNavDiscovery;
    this.sideNavDiscoveryRow = sideNavDiscoveryRow;
    this.sideNavDiscoveryText = sideNavDiscoveryText;
    this.sideNavMyConfig = sideNavMyConfig;
    this.sideNavMyConfigRow = sideNavMyConfigRow;
    this.sideNavMyConfigText = sideNavMyConfigText;
    this.sideNavReadRecord = sideNavReadRecord;
    this.sideNavReadRecordRow = sideNavReadRecordRow;
    this.sideNavReadRecordText = sideNavReadRecordText;
    this.sideNavRss = sideNavRss;
    this.sideNavRssRow = sideNavRssRow;
    this.sideNavRssText = sideNavRssText;
    this.sideNavigationBackground = sideNavigationBackground;
    this.sideNavigationContent = sideNavigationContent;
    this.sideNavigationHeader = sideNavigationHeader;
    this.sideNavigationPanel = sideNavigationPanel;
    this.sideNavigationScrim = sideNavigationScrim;
    this.sideNavigationScroll = sideNavigationScroll;
    this.sideNavigationView = sideNavigationView;
    this.sideSearchButton = sideSearchButton;
    this.sideSearchRow = sideSearchRow;
    this.viewPagerMain = viewPagerMain;
  }

  /**
   * Returns the ConstraintLayout root that bind received, which is what an activity would pass to
   * setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root's layout_ attributes from the XML
   * have no parent to be resolved against when it is inflated.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is non-null it supplies LayoutParams for the root even if attachToParent is false.
   * If attachToParent is true, parent must be non-null, or addView throws a NullPointerException
   * after the layout has already been inflated.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and adds the view by hand below; with true,
    // LayoutInflater.inflate returns the parent instead of the layout root, and bind would then
    // run against the wrong view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Added after inflation and before bind, so a failing bind leaves the inflated tree already
      // attached to parent.
      parent.addView(root);
    }
    // All lookups and the missing-id error come from bind, so inflate can fail in the same way as
    // a direct bind call.
    return bind(root);
  }

  /**
   * Walks the ids in a fixed order, mostly alphabetical by field name, and returns a binding only
   * if every lookup is non-null. The first null ends the walk, so when several views are missing
   * only the first one in this order is reported.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block stands in for many nested ifs: every break missingId skips the return and
    // lands at the error lines below, with id still holding the id that just failed.
    missingId: {
      // id is set before each lookup, never after, so that on a break it names the view that was
      // not found rather than the previous one.
      id = R.id.bottom_controls;
      // ViewBindings.findChildViewById searches below rootView, so an id on rootView itself would
      // not be matched here. Its generic result is cast to the declared local type on assignment,
      // so a view of another class under this id throws ClassCastException instead of reaching the
      // missing-id error.
      ConstraintLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_glass;
      FrameLayout bottomNavigationGlass = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationGlass == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_glass_view;
      StableLiquidGlassView bottomNavigationGlassView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationGlassView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_indicator_container;
      FrameLayout bottomNavigationIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_indicator_glass_view;
      StableLiquidGlassView bottomNavigationIndicatorGlassView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationIndicatorGlassView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_indicator_overlay;
      View bottomNavigationIndicatorOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationIndicatorOverlay == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_shell_overlay;
      View bottomNavigationShellOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationShellOverlay == null) {
        break missingId;
      }

      // ThemeBottomNavigationVIew is used here with that exact spelling; the type must match the
      // class declared under this id in the layout.
      id = R.id.bottom_navigation_view;
      ThemeBottomNavigationVIew bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_wallpaper;
      ComposeView bottomNavigationWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationWallpaper == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.liquid_glass_sample_background;
      ComposeView liquidGlassSampleBackground = ViewBindings.findChildViewById(rootView, id);
      if (liquidGlassSampleBackground == null) {
        break missingId;
      }

      id = R.id.search_button;
      FrameLayout searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.search_button_container;
      FrameLayout searchButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonContainer == null) {
        break missingId;
      }

      id = R.id.search_button_glass_view;
      StableLiquidGlassView searchButtonGlassView = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonGlassView == null) {
        break missingId;
      }

      id = R.id.search_button_icon;
      AppCompatImageView searchButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonIcon == null) {
        break missingId;
      }

      id = R.id.search_button_shell_overlay;
      View searchButtonShellOverlay = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonShellOverlay == null) {
        break missingId;
      }

      id = R.id.side_goal_avatar;
      CircleImageView sideGoalAvatar = ViewBindings.findChildViewById(rootView, id);
      if (sideGoalAvatar == null) {
        break missingId;
      }

      id = R.id.side_goal_today;
      TextView sideGoalToday = ViewBindings.findChildViewById(rootView, id);
      if (sideGoalToday == null) {
        break missingId;
      }

      id = R.id.side_goal_user_name;
      TextView sideGoalUserName = ViewBindings.findChildViewById(rootView, id);
      if (sideGoalUserName == null) {
        break missingId;
      }

      // From here on, each side navigation entry is looked up as three views: image button, row
      // and text, in that order. A layout missing only the text of one entry still makes bind fail
      // for the whole screen.
      id = R.id.side_nav_ai;
      AppCompatImageButton sideNavAi = ViewBindings.findChildViewById(rootView, id);
      if (sideNavAi == null) {
        break missingId;
      }

      id = R.id.side_nav_ai_row;
      LinearLayout sideNavAiRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavAiRow == null) {
        break missingId;
      }

      id = R.id.side_nav_ai_text;
      TextView sideNavAiText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavAiText == null) {
        break missingId;
      }

      id = R.id.side_nav_bookshelf;
      AppCompatImageButton sideNavBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (sideNavBookshelf == null) {
        break missingId;
      }

      // Found before sideNavBookshelfRow because the order is alphabetical by field name, not by
      // nesting in the layout; the order only affects which id gets reported when more than one is
      // missing.
      id = R.id.side_nav_bookshelf_groups;
      LinearLayout sideNavBookshelfGroups = ViewBindings.findChildViewById(rootView, id);
      if (sideNavBookshelfGroups == null) {
        break missingId;
      }

      id = R.id.side_nav_bookshelf_row;
      LinearLayout sideNavBookshelfRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavBookshelfRow == null) {
        break missingId;
      }

      id = R.id.side_nav_bookshelf_text;
      TextView sideNavBookshelfText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavBookshelfText == null) {
        break missingId;
      }

      id = R.id.side_nav_discovery;
      AppCompatImageButton sideNavDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (sideNavDiscovery == null) {
        break missingId;
      }

      id = R.id.side_nav_discovery_row;
      LinearLayout sideNavDiscoveryRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavDiscoveryRow == null) {
        break missingId;
      }

      id = R.id.side_nav_discovery_text;
      TextView sideNavDiscoveryText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavDiscoveryText == null) {
        break missingId;
      }

      id = R.id.side_nav_my_config;
      AppCompatImageButton sideNavMyConfig = ViewBindings.findChildViewById(rootView, id);
      if (sideNavMyConfig == null) {
        break missingId;
      }

      id = R.id.side_nav_my_config_row;
      LinearLayout sideNavMyConfigRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavMyConfigRow == null) {
        break missingId;
      }

      id = R.id.side_nav_my_config_text;
      TextView sideNavMyConfigText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavMyConfigText == null) {
        break missingId;
      }

      id = R.id.side_nav_read_record;
      AppCompatImageButton sideNavReadRecord = ViewBindings.findChildViewById(rootView, id);
      if (sideNavReadRecord == null) {
        break missingId;
      }

      id = R.id.side_nav_read_record_row;
      LinearLayout sideNavReadRecordRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavReadRecordRow == null) {
        break missingId;
      }

      id = R.id.side_nav_read_record_text;
      TextView sideNavReadRecordText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavReadRecordText == null) {
        break missingId;
      }

      id = R.id.side_nav_rss;
      AppCompatImageButton sideNavRss = ViewBindings.findChildViewById(rootView, id);
      if (sideNavRss == null) {
        break missingId;
      }

      id = R.id.side_nav_rss_row;
      LinearLayout sideNavRssRow = ViewBindings.findChildViewById(rootView, id);
      if (sideNavRssRow == null) {
        break missingId;
      }

      id = R.id.side_nav_rss_text;
      TextView sideNavRssText = ViewBindings.findChildViewById(rootView, id);
      if (sideNavRssText == null) {
        break missingId;
      }

      // An ImageView lookup accepts any ImageView subclass in the layout, since the cast only
      // needs the found view to be assignable to ImageView.
      id = R.id.side_navigation_background;
      ImageView sideNavigationBackground = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationBackground == null) {
        break missingId;
      }

      id = R.id.side_navigation_content;
      LinearLayout sideNavigationContent = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationContent == null) {
        break missingId;
      }

      id = R.id.side_navigation_header;
      LinearLayout sideNavigationHeader = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationHeader == null) {
        break missingId;
      }

      id = R.id.side_navigation_panel;
      FrameLayout sideNavigationPanel = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationPanel == null) {
        break missingId;
      }

      // Declared as plain View, so any view class under this id passes; only its absence can fail.
      id = R.id.side_navigation_scrim;
      View sideNavigationScrim = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationScrim == null) {
        break missingId;
      }

      id = R.id.side_navigation_scroll;
      NestedScrollView sideNavigationScroll = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationScroll == null) {
        break missingId;
      }

      id = R.id.side_navigation_view;
      LinearLayout sideNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (sideNavigationView == null) {
        break missingId;
      }

      id = R.id.side_search_button;
      AppCompatImageButton sideSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (sideSearchButton == null) {
        break missingId;
      }

      id = R.id.side_search_row;
      LinearLayout sideSearchRow = ViewBindings.findChildViewById(rootView, id);
      if (sideSearchRow == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means all forty-nine views after the root were
      // found.
      id = R.id.view_pager_main;
      LockableViewPager viewPagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only at this point, so a root of another type gets
      // past every lookup and then throws ClassCastException. Arguments follow the constructor's
      // parameter order one by one.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomControls,
          bottomNavigationGlass, bottomNavigationGlassView, bottomNavigationIndicatorContainer,
          bottomNavigationIndicatorGlassView, bottomNavigationIndicatorOverlay,
          bottomNavigationShellOverlay, bottomNavigationView, bottomNavigationWallpaper,
          contentContainer, liquidGlassSampleBackground, searchButton, searchButtonContainer,
          searchButtonGlassView, searchButtonIcon, searchButtonShellOverlay, sideGoalAvatar,
          sideGoalToday, sideGoalUserName, sideNavAi, sideNavAiRow, sideNavAiText, sideNavBookshelf,
          sideNavBookshelfGroups, sideNavBookshelfRow, sideNavBookshelfText, sideNavDiscovery,
          sideNavDiscoveryRow, sideNavDiscoveryText, sideNavMyConfig, sideNavMyConfigRow,
          sideNavMyConfigText, sideNavReadRecord, sideNavReadRecordRow, sideNavReadRecordText,
          sideNavRss, sideNavRssRow, sideNavRssText, sideNavigationBackground, sideNavigationContent,
          sideNavigationHeader, sideNavigationPanel, sideNavigationScrim, sideNavigationScroll,
          sideNavigationView, sideSearchButton, sideSearchRow, viewPagerMain);
    }
    // Only reached through a break, so id is always the failed lookup. For example, if
    // side_nav_rss were absent, the name would be of the form package:id/side_nav_rss.
    // getResourceName throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException naming the id, so a caller can tell which view the layout
    // lacks. No partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
