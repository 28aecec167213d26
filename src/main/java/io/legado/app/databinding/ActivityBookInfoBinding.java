/*
 * Connects Java code to the views of the book-info screen layout, so callers can reach each view
 * through a typed field instead of looking it up by hand. Either inflate method builds the view
 * tree from R.layout.activity_book_info and passes its root to bind. bind looks up every view by
 * its ID under that root and stores the results in a single immutable binding object. If any
 * required view is absent, it throws a NullPointerException naming that view's resource. Four
 * views are optional and may come back as null: bookInfoLandDivider, llInfoLeft, llInfoRight and
 * scrollViewR.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.widget.LabelsBar;
import io.legado.app.ui.widget.NoChildScrollNestedScrollView;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.image.ArcView;
import io.legado.app.ui.widget.image.CoverImageView;
import io.legado.app.ui.widget.text.AccentBgTextView;

/**
 * Holds final references to views found once during bind, so a lookup is never repeated later.
 * getRoot is the only method that is not static, and it just returns the stored root. Fields
 * marked NonNull were checked by bind before construction, so callers can use them directly;
 * Nullable fields were not checked.
 */
public final class ActivityBookInfoBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed as ConstraintLayout because bind casts the root to that type
   * before storing it here; getRoot exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ArcView arcView;

  @NonNull
  public final ImageView bgBook;

  /**
   * bind looks this up without a null check, so it is null whenever the inflated layout has no
   * view with this ID, and callers must test it before use.
   */
  @Nullable
  public final View bookInfoLandDivider;

  @NonNull
  public final View dividerToc;

  @NonNull
  public final EditText etCatalogSearch;

  @NonNull
  public final LinearLayout flAction;

  @NonNull
  public final ImageView icBookLast;

  @NonNull
  public final CoverImageView ivCover;

  @NonNull
  public final CardView ivCoverC;

  @NonNull
  public final LabelsBar lbKind;

  @NonNull
  public final LinearLayout llCatalogPanel;

  @NonNull
  public final LinearLayout llDetailContentPanel;

  @NonNull
  public final LinearLayout llDetailPanel;

  @NonNull
  public final LinearLayout llDetailTabs;

  @NonNull
  public final LinearLayout llInfo;

  /**
   * Optional in the same way as bookInfoLandDivider: it is null when the layout lacks the
   * ll_info_left ID, and no exception is raised for it.
   */
  @Nullable
  public final LinearLayout llInfoLeft;

  @NonNull
  public final LinearLayout llInfoPage;

  /**
   * Optional like llInfoLeft: it is null when the ll_info_right ID is absent, so check it before
   * adding children or changing visibility.
   */
  @Nullable
  public final LinearLayout llInfoRight;

  @NonNull
  public final LinearLayout llIntroPage;

  @NonNull
  public final LinearLayout llToc;

  @NonNull
  public final LinearLayout llTocPage;

  @NonNull
  public final LinearLayout llTocPreview;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvCatalog;

  @NonNull
  public final NoChildScrollNestedScrollView scrollView;

  /**
   * Optional: bind stores whatever the lookup returns, so this is null when no scroll_view_r view
   * exists in the inflated tree.
   */
  @Nullable
  public final LinearLayout scrollViewR;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final NestedScrollView tocScrollView;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvCatalogPage;

  @NonNull
  public final TextView tvCatalogTitle;

  @NonNull
  public final AccentBgTextView tvChangeGroup;

  @NonNull
  public final AccentBgTextView tvChangeSource;

  @NonNull
  public final TextView tvGroup;

  @NonNull
  public final FrameLayout tvIntroContainer;

  @NonNull
  public final TextView tvIntroToggle;

  @NonNull
  public final TextView tvLasted;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOrigin;

  @NonNull
  public final AccentBgTextView tvRead;

  @NonNull
  public final TextView tvReadTime;

  @NonNull
  public final TextView tvShelf;

  @NonNull
  public final TextView tvTabInfo;

  @NonNull
  public final TextView tvTabIntro;

  @NonNull
  public final TextView tvTabToc;

  @NonNull
  public final TextView tvToc;

  @NonNull
  public final TextView tvTocFull;

  @NonNull
  public final AccentBgTextView tvTocView;

  @NonNull
  public final View vwBg;

  /**
   * Private, so instances come only from bind, which passes each found view straight through after
   * checking every required one. Argument order must match the order of the new call in bind
   * exactly. Many parameters share a type, such as LinearLayout and TextView, so a swap would
   * still compile but would bind the wrong views.
   */
  private ActivityBookInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ArcView arcView,
      @NonNull ImageView bgBook, @Nullable View bookInfoLandDivider, @NonNull View dividerToc,
      @NonNull EditText etCatalogSearch, @NonNull LinearLayout flAction, @NonNull ImageView icBookLast,
      @NonNull CoverImageView ivCover, @NonNull CardView ivCoverC, @NonNull LabelsBar lbKind,
      @NonNull LinearLayout llCatalogPanel, @NonNull LinearLayout llDetailContentPanel,
      @NonNull LinearLayout llDetailPanel, @NonNull LinearLayout llDetailTabs,
      @NonNull LinearLayout llInfo, @Nullable LinearLayout llInfoLeft,
      @NonNull LinearLayout llInfoPage, @Nullable LinearLayout llInfoRight,
      @NonNull LinearLayout llIntroPage, @NonNull LinearLayout llToc,
      @NonNull LinearLayout llTocPage, @NonNull LinearLayout llTocPreview,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RecyclerView rvCatalog,
      @NonNull NoChildScrollNestedScrollView scrollView, @Nullable LinearLayout scrollViewR,
      @NonNull TitleBar titleBar, @NonNull NestedScrollView tocScrollView,
      @NonNull TextView tvAuthor, @NonNull TextView tvCatalogPage, @NonNull TextView tvCatalogTitle,
      @NonNull AccentBgTextView tvChangeGroup, @NonNull AccentBgTextView tvChangeSource,
      @NonNull TextView tvGroup, @NonNull FrameLayout tvIntroContainer,
      @NonNull TextView tvIntroToggle, @NonNull TextView tvLasted, @NonNull TextView tvName,
      @NonNull TextView tvOrigin, @NonNull AccentBgTextView tvRead, @NonNull TextView tvReadTime,
      @NonNull TextView tvShelf, @NonNull TextView tvTabInfo, @NonNull TextView tvTabIntro,
      @NonNull TextView tvTabToc, @NonNull TextView tvToc, @NonNull TextView tvTocFull,
      @NonNull AccentBgTextView tvTocView, @NonNull View vwBg) {
    // Assigns fields one-to-one from the parameters with no copying or checks; the null checks
    // have already been done in bind.
    this.rootView = rootView;
    this.arcView = arcView;
    this.bgBook = bgBook;
    this.bookInfoLandDivider = bookInfoLandDivider;
    this.dividerToc = dividerToc;
    this.etCatalogSearch = etCatalogSearch;
    this.flAction = flAction;
    this.icBookLast = icBookLast;
    this.ivCover = ivCover;
    this.ivCoverC = ivCoverC;
    this.lbKind = lbKind;
    this.llCatalogPanel = llCatalogPanel;
    this.llDetailContentPanel = llDetailContentPanel;
    this.llDetailPanel = llDetailPanel;
    this.llDetailTabs = llDetailTabs;
    this.llInfo = llInfo;
    this.llInfoLeft = llInfoLeft;
    this.llInfoPage = llInfoPage;
    this.llInfoRight = llInfoRight;
    this.llIntroPage = llIntroPage;
    this.llToc = llToc;
    this.llTocPage = llTocPage;
    this.llTocPreview = llTocPreview;
    this.refreshLayout = refreshLayout;
    this.rvCatalog = rvCatalog;
    this.scrollView = scrollView;
    this.scrollViewR = scrollViewR;
    this.titleBar = titleBar;
    this.tocScrollView = tocScrollView;
    this.tvAuthor = tvAuthor;
    this.tvCatalogPage = tvCatalogPage;
    this.tvCatalogTitle = tvCatalogTitle;
    this.tvChangeGroup = tvChangeGroup;
    this.tvChangeSource = tvChangeSource;
    this.tvGroup = tvGroup;
    this.tvIntroContainer = tvIntroContainer;
    this.tvIntroToggle = tvIntroToggle;
    this.tvLasted = tvLasted;
    this.tvName = tvName;
    this.tvOrigin = tvOrigin;
    this.tvRead = tvRead;
    this.tvReadTime = tvReadTime;
    this.tvShelf = tvShelf;
    this.tvTabInfo = tvTabInfo;
    this.tvTabIntro = tvTabIntro;
    this.tvTabToc = tvTabToc;
    this.tvToc = tvToc;
    this.tvTocFull = tvTocFull;
    this.tvTocView = tvTocView;
    this.vwBg = vwBg;
  }

  /**
   * Satisfies ViewBinding; an activity would typically pass this root to setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always returns the same instance that bind received and cast, never a new view.
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The root's layout_ attributes therefore have no
   * parent to resolve against until someone else adds the view to a container.
   */
  @NonNull
  public static ActivityBookInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the three-argument form so that inflation and binding follow a single path.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because the addView call below runs on it
   * directly.
   */
  @NonNull
  public static ActivityBookInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the return value the inflated layout root itself. With true,
    // LayoutInflater would return the parent, and bind would then search the wrong tree and cast
    // the wrong object. parent is still supplied so the root's layout params are generated for
    // that container type.
    View root = inflater.inflate(R.layout.activity_book_info, parent, false);
    if (attachToParent) {
      // Attaches by hand after inflation, giving the same end result as attaching during inflation
      // while keeping root pointing at the layout's own root.
      parent.addView(root);
    }
    // The view is attached before binding, so if bind throws for a missing view, the partly usable
    // tree stays in the parent.
    return bind(root);
  }

  /**
   * Accepts a view that was already inflated from activity_book_info. The view must be a
   * ConstraintLayout, because the cast before construction would otherwise throw
   * ClassCastException, and it must contain every required ID among its descendants.
   */
  @NonNull
  public static ActivityBookInfoBinding bind(@NonNull View rootView) {
    // Records the ID of the most recent required lookup, so that after an early exit the error
    // message can name exactly the view that was missing.
    int id;
    // Labeled block used as a single exit for failure: every break lands after the block and falls
    // into the throw. Only a complete run reaches the return inside. Lookups stop at the first
    // missing view, so if several are absent, only the earliest in this order is reported.
    missingId: {
      // id is set before each required lookup rather than after, because that value is what the
      // error message reads if the null check that follows breaks out.
      id = R.id.arc_view;
      ArcView arcView = ViewBindings.findChildViewById(rootView, id);
      if (arcView == null) {
        break missingId;
      }

      id = R.id.bg_book;
      ImageView bgBook = ViewBindings.findChildViewById(rootView, id);
      if (bgBook == null) {
        break missingId;
      }

      // Optional lookup: the ID is passed inline and id is not updated, because a null here is
      // never reported. Any later failure will have overwritten id anyway.
      View bookInfoLandDivider = ViewBindings.findChildViewById(rootView, R.id.book_info_land_divider);

      id = R.id.divider_toc;
      View dividerToc = ViewBindings.findChildViewById(rootView, id);
      if (dividerToc == null) {
        break missingId;
      }

      id = R.id.et_catalog_search;
      EditText etCatalogSearch = ViewBindings.findChildViewById(rootView, id);
      if (etCatalogSearch == null) {
        break missingId;
      }

      id = R.id.fl_action;
      LinearLayout flAction = ViewBindings.findChildViewById(rootView, id);
      if (flAction == null) {
        break missingId;
      }

      id = R.id.ic_book_last;
      ImageView icBookLast = ViewBindings.findChildViewById(rootView, id);
      if (icBookLast == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      CoverImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_cover_c;
      CardView ivCoverC = ViewBindings.findChildViewById(rootView, id);
      if (ivCoverC == null) {
        break missingId;
      }

      id = R.id.lb_kind;
      LabelsBar lbKind = ViewBindings.findChildViewById(rootView, id);
      if (lbKind == null) {
        break missingId;
      }

      id = R.id.ll_catalog_panel;
      LinearLayout llCatalogPanel = ViewBindings.findChildViewById(rootView, id);
      if (llCatalogPanel == null) {
        break missingId;
      }

      id = R.id.ll_detail_content_panel;
      LinearLayout llDetailContentPanel = ViewBindings.findChildViewById(rootView, id);
      if (llDetailContentPanel == null) {
        break missingId;
      }

      id = R.id.ll_detail_panel;
      LinearLayout llDetailPanel = ViewBindings.findChildViewById(rootView, id);
      if (llDetailPanel == null) {
        break missingId;
      }

      id = R.id.ll_detail_tabs;
      LinearLayout llDetailTabs = ViewBindings.findChildViewById(rootView, id);
      if (llDetailTabs == null) {
        break missingId;
      }

      id = R.id.ll_info;
      LinearLayout llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      // Same optional pattern as bookInfoLandDivider; a null result is kept and passed to the
      // constructor as is.
      LinearLayout llInfoLeft = ViewBindings.findChildViewById(rootView, R.id.ll_info_left);

      id = R.id.ll_info_page;
      LinearLayout llInfoPage = ViewBindings.findChildViewById(rootView, id);
      if (llInfoPage == null) {
        break missingId;
      }

      // Optional like llInfoLeft; the two are looked up independently, so one may be present while
      // the other is null.
      LinearLayout llInfoRight = ViewBindings.findChildViewById(rootView, R.id.ll_info_right);

      id = R.id.ll_intro_page;
      LinearLayout llIntroPage = ViewBindings.findChildViewById(rootView, id);
      if (llIntroPage == null) {
        break missingId;
      }

      id = R.id.ll_toc;
      LinearLayout llToc = ViewBindings.findChildViewById(rootView, id);
      if (llToc == null) {
        break missingId;
      }

      id = R.id.ll_toc_page;
      LinearLayout llTocPage = ViewBindings.findChildViewById(rootView, id);
      if (llTocPage == null) {
        break missingId;
      }

      id = R.id.ll_toc_preview;
      LinearLayout llTocPreview = ViewBindings.findChildViewById(rootView, id);
      if (llTocPreview == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rv_catalog;
      RecyclerView rvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (rvCatalog == null) {
        break missingId;
      }

      // The lookup's generic return type is inferred from the variable, so a view with this ID but
      // of another class would fail with a ClassCastException at this assignment rather than
      // through the missing-ID path.
      id = R.id.scroll_view;
      NoChildScrollNestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Last optional lookup; like the other three, it skips both the id assignment and the null
      // check.
      LinearLayout scrollViewR = ViewBindings.findChildViewById(rootView, R.id.scroll_view_r);

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.toc_scroll_view;
      NestedScrollView tocScrollView = ViewBindings.findChildViewById(rootView, id);
      if (tocScrollView == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_catalog_page;
      TextView tvCatalogPage = ViewBindings.findChildViewById(rootView, id);
      if (tvCatalogPage == null) {
        break missingId;
      }

      id = R.id.tv_catalog_title;
      TextView tvCatalogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCatalogTitle == null) {
        break missingId;
      }

      id = R.id.tv_change_group;
      AccentBgTextView tvChangeGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeGroup == null) {
        break missingId;
      }

      id = R.id.tv_change_source;
      AccentBgTextView tvChangeSource = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeSource == null) {
        break missingId;
      }

      id = R.id.tv_group;
      TextView tvGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvGroup == null) {
        break missingId;
      }

      id = R.id.tv_intro_container;
      FrameLayout tvIntroContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroContainer == null) {
        break missingId;
      }

      id = R.id.tv_intro_toggle;
      TextView tvIntroToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvIntroToggle == null) {
        break missingId;
      }

      id = R.id.tv_lasted;
      TextView tvLasted = ViewBindings.findChildViewById(rootView, id);
      if (tvLasted == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_origin;
      TextView tvOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tvOrigin == null) {
        break missingId;
      }

      id = R.id.tv_read;
      AccentBgTextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tv_read_time;
      TextView tvReadTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReadTime == null) {
        break missingId;
      }

      id = R.id.tv_shelf;
      TextView tvShelf = ViewBindings.findChildViewById(rootView, id);
      if (tvShelf == null) {
        break missingId;
      }

      id = R.id.tv_tab_info;
      TextView tvTabInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTabInfo == null) {
        break missingId;
      }

      id = R.id.tv_tab_intro;
      TextView tvTabIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvTabIntro == null) {
        break missingId;
      }

      id = R.id.tv_tab_toc;
      TextView tvTabToc = ViewBindings.findChildViewById(rootView, id);
      if (tvTabToc == null) {
        break missingId;
      }

      id = R.id.tv_toc;
      TextView tvToc = ViewBindings.findChildViewById(rootView, id);
      if (tvToc == null) {
        break missingId;
      }

      id = R.id.tv_toc_full;
      TextView tvTocFull = ViewBindings.findChildViewById(rootView, id);
      if (tvTocFull == null) {
        break missingId;
      }

      id = R.id.tv_toc_view;
      AccentBgTextView tvTocView = ViewBindings.findChildViewById(rootView, id);
      if (tvTocView == null) {
        break missingId;
      }

      // Final required lookup. Reaching the return below means all required views were found in
      // the root's subtree.
      id = R.id.vw_bg;
      View vwBg = ViewBindings.findChildViewById(rootView, id);
      if (vwBg == null) {
        break missingId;
      }

      // Casts the root only after every lookup succeeds, so a missing view is reported before a
      // wrong root type is. An unexpected root type would still throw here.
      return new ActivityBookInfoBinding((ConstraintLayout) rootView, arcView, bgBook,
          bookInfoLandDivider, dividerToc, etCatalogSearch, flAction, icBookLast, ivCover, ivCoverC,
          lbKind, llCatalogPanel, llDetailContentPanel, llDetailPanel, llDetailTabs, llInfo,
          llInfoLeft, llInfoPage, llInfoRight, llIntroPage, llToc, llTocPage, llTocPreview,
          refreshLayout, rvCatalog, scrollView, scrollViewR, titleBar, tocScrollView, tvAuthor,
          tvCatalogPage, tvCatalogTitle, tvChangeGroup, tvChangeSource, tvGroup, tvIntroContainer,
          tvIntroToggle, tvLasted, tvName, tvOrigin, tvRead, tvReadTime, tvShelf, tvTabInfo,
          tvTabIntro, tvTabToc, tvToc, tvTocFull, tvTocView, vwBg);
    }
    // Turns the stored numeric ID into its full resource name of the form package:type/entry, such
    // as a name ending in id/tv_name when tvName failed. getResourceName throws
    // Resources.NotFoundException instead if the ID does not resolve.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing required view as a NullPointerException, so binding a layout that lacks
    // one fails immediately rather than leaving null in a NonNull field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
