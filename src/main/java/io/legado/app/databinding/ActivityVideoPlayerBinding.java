/*
 * Binds the 24 named views of the activity_video_player layout to public final fields under a
 * LinearLayout root. They include a VideoPlayer, two RecyclerViews named chapters and volumes,
 * three tab TextViews, several LinearLayout panels and three AccentBgTextView buttons. inflate
 * builds the tree and passes it to bind. bind resolves every child by id in a fixed sequence, then
 * either hands them all to the private constructor or throws a NullPointerException naming the
 * first one it could not find. Once built, the binding only holds references and does no further
 * lookups.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.help.gsyVideo.VideoPlayer;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.image.ImageButton;
import io.legado.app.ui.widget.text.AccentBgTextView;

public final class ActivityVideoPlayerBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers can use it without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final AccentBgTextView btnChangeSource;

  @NonNull
  public final AccentBgTextView btnEditSource;

  @NonNull
  public final AccentBgTextView btnLoginSource;

  @NonNull
  public final RecyclerView chapters;

  @NonNull
  public final LinearLayout chaptersContainer;

  @NonNull
  public final LinearLayout data;

  @NonNull
  public final LinearLayout detailTabs;

  @NonNull
  public final ImageButton ivChapter;

  @NonNull
  public final LinearLayout llLoginSource;

  @NonNull
  public final LinearLayout panelInfo;

  @NonNull
  public final LinearLayout panelIntro;

  @NonNull
  public final VideoPlayer playerView;

  @NonNull
  public final NestedScrollView scrollViewR;

  @NonNull
  public final TextView tabInfo;

  @NonNull
  public final TextView tabIntro;

  @NonNull
  public final TextView tabToc;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final FrameLayout tvIntroContainer;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvVideoOrigin;

  @NonNull
  public final TextView tvVideoSource;

  @NonNull
  public final RecyclerView volumes;

  private ActivityVideoPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull AccentBgTextView btnChangeSource,
      @NonNull AccentBgTextView btnEditSource, @NonNull AccentBgTextView btnLoginSource,
      @NonNull RecyclerView chapters, @NonNull LinearLayout chaptersContainer,
      @NonNull LinearLayout data, @NonNull LinearLayout detailTabs,
      @NonNull ImageButton ivChapter, @NonNull LinearLayout llLoginSource,
      @NonNull LinearLayout panelInfo, @NonNull LinearLayout panelIntro,
      @NonNull VideoPlayer playerView, @NonNull NestedScrollView scrollViewR,
      @NonNull TextView tabInfo, @NonNull TextView tabIntro, @NonNull TextView tabToc,
      @NonNull TitleBar titleBar, @NonNull TextView tvAuthor,
      @NonNull FrameLayout tvIntroContainer, @NonNull TextView tvName,
      @NonNull TextView tvVideoOrigin, @NonNull TextView tvVideoSource,
      @NonNull RecyclerView volumes) {
    // Called only from bind, after every lookup has returned a non-null view, so each field is
    // assigned once and none is null for the life of the binding.
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnChangeSource = btnChangeSource;
    this.btnEditSource = btnEditSource;
    this.btnLoginSource = btnLoginSource;
    this.chapters = chapters;
    this.chaptersContainer = chaptersContainer;
    this.data = data;
    this.detailTabs = detailTabs;
    this.ivChapter = ivChapter;
    this.llLoginSource = llLoginSource;
    this.panelInfo = panelInfo;
    this.panelIntro = panelIntro;
    this.playerView = playerView;
    this.scrollViewR = scrollViewR;
    this.tabInfo = tabInfo;
    this.tabIntro = tabIntro;
    this.tabToc = tabToc;
    this.titleBar = titleBar;
    this.tvAuthor = tvAuthor;
    this.tvIntroContainer = tvIntroContainer;
    this.tvName = tvName;
    this.tvVideoOrigin = tvVideoOrigin;
    this.tvVideoSource = tvVideoSource;
    this.volumes = volumes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the inflated root gets no layout parameters from a container and
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides layout parameter creation here. Attaching is done by the addView
    // below, which throws a NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same bind runs whether or not the root was attached, since the lookups search beneath
    // the root view itself.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // The 24 lookups run in this order and stop at the first absent view. For example, if every
    // view up to panel_intro is found but playerView is missing, id holds R.id.playerView when the
    // break runs. The exception then names it, and the eleven lookups from scroll_view_r to
    // volumes are skipped.
    missingId: {
      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btn_change_source;
      AccentBgTextView btnChangeSource = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeSource == null) {
        break missingId;
      }

      id = R.id.btn_edit_source;
      AccentBgTextView btnEditSource = ViewBindings.findChildViewById(rootView, id);
      if (btnEditSource == null) {
        break missingId;
      }

      id = R.id.btn_login_source;
      AccentBgTextView btnLoginSource = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginSource == null) {
        break missingId;
      }

      // Each lookup assigns to a declared type. A view with this id that is not a RecyclerView
      // therefore fails with ClassCastException here, rather than being reported as missing.
      id = R.id.chapters;
      RecyclerView chapters = ViewBindings.findChildViewById(rootView, id);
      if (chapters == null) {
        break missingId;
      }

      id = R.id.chapters_container;
      LinearLayout chaptersContainer = ViewBindings.findChildViewById(rootView, id);
      if (chaptersContainer == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.detail_tabs;
      LinearLayout detailTabs = ViewBindings.findChildViewById(rootView, id);
      if (detailTabs == null) {
        break missingId;
      }

      id = R.id.iv_chapter;
      ImageButton ivChapter = ViewBindings.findChildViewById(rootView, id);
      if (ivChapter == null) {
        break missingId;
      }

      id = R.id.ll_login_source;
      LinearLayout llLoginSource = ViewBindings.findChildViewById(rootView, id);
      if (llLoginSource == null) {
        break missingId;
      }

      id = R.id.panel_info;
      LinearLayout panelInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelInfo == null) {
        break missingId;
      }

      id = R.id.panel_intro;
      LinearLayout panelIntro = ViewBindings.findChildViewById(rootView, id);
      if (panelIntro == null) {
        break missingId;
      }

      // This id is written in camel case, unlike the rest. The lookup and the name in any error
      // message use it exactly as declared, so renaming it in the layout means changing it here as
      // well.
      id = R.id.playerView;
      VideoPlayer playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.scroll_view_r;
      NestedScrollView scrollViewR = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewR == null) {
        break missingId;
      }

      id = R.id.tab_info;
      TextView tabInfo = ViewBindings.findChildViewById(rootView, id);
      if (tabInfo == null) {
        break missingId;
      }

      id = R.id.tab_intro;
      TextView tabIntro = ViewBindings.findChildViewById(rootView, id);
      if (tabIntro == null) {
        break missingId;
      }

      id = R.id.tab_toc;
      TextView tabToc = ViewBindings.findChildViewById(rootView, id);
      if (tabToc == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_intro_container;
      // tv_intro_container is bound as a FrameLayout despite its tv prefix; the declared type, not
      // the name, decides what the lookup must find.
      FrameLayout tvIntroContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroContainer == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_video_origin;
      TextView tvVideoOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoOrigin == null) {
        break missingId;
      }

      id = R.id.tv_video_source;
      TextView tvVideoSource = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoSource == null) {
        break missingId;
      }

      id = R.id.volumes;
      RecyclerView volumes = ViewBindings.findChildViewById(rootView, id);
      if (volumes == null) {
        break missingId;
      }

      // This line runs only after all 24 lookups succeed. The root is cast to LinearLayout last,
      // so a root of another type fails with ClassCastException even though every child was found.
      return new ActivityVideoPlayerBinding((LinearLayout) rootView, bottomPanel, btnChangeSource,
          btnEditSource, btnLoginSource, chapters, chaptersContainer, data, detailTabs, ivChapter,
          llLoginSource, panelInfo, panelIntro, playerView, scrollViewR, tabInfo, tabIntro, tabToc,
          titleBar, tvAuthor, tvIntroContainer, tvName, tvVideoOrigin, tvVideoSource, volumes);
    }
    // Only a break reaches this point, so id is the first absent view's id. getResourceName turns
    // it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
