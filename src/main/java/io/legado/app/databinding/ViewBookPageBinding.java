/*
 * Wraps an inflated reading-page layout so that callers get typed, non-null references to its
 * header, footer, content, overlay and bar views without repeated lookups. Callers either inflate
 * the layout through one of the two inflate methods or hand an existing root view to bind; both
 * paths end in bind. bind resolves each child by resource ID in a fixed order and stops at the
 * first one that is absent, throwing an exception that names that ID. The resulting object is
 * immutable: every view reference is a final field assigned once in the private constructor.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import io.legado.app.R;
import io.legado.app.ui.book.read.page.ContentTextView;
import io.legado.app.ui.widget.BatteryView;

/**
 * Each public field points at a view inside the tree whose root getRoot returns, so the binding
 * stays valid only as long as that view tree is the one on screen.
 */
public final class ViewBookPageBinding implements ViewBinding {
  /**
   * Same object as vwRoot; both come from the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView advancedFooterLottie;

  @NonNull
  public final LottieAnimationView advancedHeaderLottie;

  @NonNull
  public final TextView advancedTitleFallback;

  @NonNull
  public final TextView advancedTitleFallbackPair;

  @NonNull
  public final LottieAnimationView advancedTitleLottie;

  @NonNull
  public final LottieAnimationView advancedTitleLottiePair;

  @NonNull
  public final FrameLayout advancedTitleOverlay;

  @NonNull
  public final ContentTextView contentTextView;

  @NonNull
  public final ConstraintLayout llFooter;

  @NonNull
  public final ConstraintLayout llHeader;

  @NonNull
  public final BatteryView tvFooterLeft;

  @NonNull
  public final BatteryView tvFooterMiddle;

  @NonNull
  public final BatteryView tvFooterRight;

  @NonNull
  public final BatteryView tvHeaderLeft;

  @NonNull
  public final BatteryView tvHeaderMiddle;

  @NonNull
  public final BatteryView tvHeaderRight;

  @NonNull
  public final View vwBottomDivider;

  @NonNull
  public final FrameLayout vwNavigationBar;

  @NonNull
  public final ConstraintLayout vwRoot;

  @NonNull
  public final FrameLayout vwStatusBar;

  @NonNull
  public final View vwTopDivider;

  /**
   * Private, so bind is the only way to build an instance, and it calls this constructor only
   * after every lookup has returned a non-null view.
   */
  private ViewBookPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView advancedFooterLottie,
      @NonNull LottieAnimationView advancedHeaderLottie, @NonNull TextView advancedTitleFallback,
      @NonNull TextView advancedTitleFallbackPair, @NonNull LottieAnimationView advancedTitleLottie,
      @NonNull LottieAnimationView advancedTitleLottiePair,
      @NonNull FrameLayout advancedTitleOverlay, @NonNull ContentTextView contentTextView,
      @NonNull ConstraintLayout llFooter, @NonNull ConstraintLayout llHeader,
      @NonNull BatteryView tvFooterLeft, @NonNull BatteryView tvFooterMiddle,
      @NonNull BatteryView tvFooterRight, @NonNull BatteryView tvHeaderLeft,
      @NonNull BatteryView tvHeaderMiddle, @NonNull BatteryView tvHeaderRight,
      @NonNull View vwBottomDivider, @NonNull FrameLayout vwNavigationBar,
      @NonNull ConstraintLayout vwRoot, @NonNull FrameLayout vwStatusBar,
      @NonNull View vwTopDivider) {
    this.rootView = rootView;
    this.advancedFooterLottie = advancedFooterLottie;
    this.advancedHeaderLottie = advancedHeaderLottie;
    this.advancedTitleFallback = advancedTitleFallback;
    this.advancedTitleFallbackPair = advancedTitleFallbackPair;
    this.advancedTitleLottie = advancedTitleLottie;
    this.advancedTitleLottiePair = advancedTitleLottiePair;
    this.advancedTitleOverlay = advancedTitleOverlay;
    this.contentTextView = contentTextView;
    this.llFooter = llFooter;
    this.llHeader = llHeader;
    this.tvFooterLeft = tvFooterLeft;
    this.tvFooterMiddle = tvFooterMiddle;
    this.tvFooterRight = tvFooterRight;
    this.tvHeaderLeft = tvHeaderLeft;
    this.tvHeaderMiddle = tvHeaderMiddle;
    this.tvHeaderRight = tvHeaderRight;
    this.vwBottomDivider = vwBottomDivider;
    this.vwNavigationBar = vwNavigationBar;
    this.vwRoot = vwRoot;
    this.vwStatusBar = vwStatusBar;
    this.vwTopDivider = vwTopDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view given to bind, which callers add to a hierarchy or set as content.
    return rootView;
  }

  @NonNull
  public static ViewBookPageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBookPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when the caller asks to attach, so the inflater only uses
    // parent to build layout params and attaching is done separately below.
    View root = inflater.inflate(R.layout.view_book_page, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups in bind run on the freshly inflated tree whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ViewBookPageBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it still names the view that was
    // not found.
    int id;
    // Any failed lookup jumps past the return to the code after this block; reaching the end of
    // the block normally means every view was found.
    missingId: {
      // IDs are checked in this order, so if several are missing only the first one in this
      // sequence is reported.
      id = R.id.advanced_footer_lottie;
      LottieAnimationView advancedFooterLottie = ViewBindings.findChildViewById(rootView, id);
      if (advancedFooterLottie == null) {
        break missingId;
      }

      id = R.id.advanced_header_lottie;
      LottieAnimationView advancedHeaderLottie = ViewBindings.findChildViewById(rootView, id);
      if (advancedHeaderLottie == null) {
        break missingId;
      }

      id = R.id.advanced_title_fallback;
      TextView advancedTitleFallback = ViewBindings.findChildViewById(rootView, id);
      if (advancedTitleFallback == null) {
        break missingId;
      }

      id = R.id.advanced_title_fallback_pair;
      TextView advancedTitleFallbackPair = ViewBindings.findChildViewById(rootView, id);
      if (advancedTitleFallbackPair == null) {
        break missingId;
      }

      id = R.id.advanced_title_lottie;
      LottieAnimationView advancedTitleLottie = ViewBindings.findChildViewById(rootView, id);
      if (advancedTitleLottie == null) {
        break missingId;
      }

      id = R.id.advanced_title_lottie_pair;
      LottieAnimationView advancedTitleLottiePair = ViewBindings.findChildViewById(rootView, id);
      if (advancedTitleLottiePair == null) {
        break missingId;
      }

      id = R.id.advanced_title_overlay;
      FrameLayout advancedTitleOverlay = ViewBindings.findChildViewById(rootView, id);
      if (advancedTitleOverlay == null) {
        break missingId;
      }

      id = R.id.content_text_view;
      ContentTextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.ll_footer;
      ConstraintLayout llFooter = ViewBindings.findChildViewById(rootView, id);
      if (llFooter == null) {
        break missingId;
      }

      id = R.id.ll_header;
      ConstraintLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.tv_footer_left;
      BatteryView tvFooterLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterLeft == null) {
        break missingId;
      }

      id = R.id.tv_footer_middle;
      BatteryView tvFooterMiddle = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterMiddle == null) {
        break missingId;
      }

      id = R.id.tv_footer_right;
      BatteryView tvFooterRight = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterRight == null) {
        break missingId;
      }

      id = R.id.tv_header_left;
      BatteryView tvHeaderLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderLeft == null) {
        break missingId;
      }

      id = R.id.tv_header_middle;
      BatteryView tvHeaderMiddle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderMiddle == null) {
        break missingId;
      }

      id = R.id.tv_header_right;
      BatteryView tvHeaderRight = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderRight == null) {
        break missingId;
      }

      id = R.id.vw_bottom_divider;
      View vwBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (vwBottomDivider == null) {
        break missingId;
      }

      id = R.id.vw_navigation_bar;
      FrameLayout vwNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (vwNavigationBar == null) {
        break missingId;
      }

      // The root is taken by casting rather than by lookup, since findChildViewById searches only
      // the root's descendants; a root that is not a ConstraintLayout fails here with a
      // ClassCastException after the earlier lookups have succeeded.
      ConstraintLayout vwRoot = (ConstraintLayout) rootView;

      id = R.id.vw_status_bar;
      FrameLayout vwStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (vwStatusBar == null) {
        break missingId;
      }

      id = R.id.vw_top_divider;
      View vwTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (vwTopDivider == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as vwRoot, so both fields refer to the same
      // ConstraintLayout.
      return new ViewBookPageBinding((ConstraintLayout) rootView, advancedFooterLottie,
          advancedHeaderLottie, advancedTitleFallback, advancedTitleFallbackPair,
          advancedTitleLottie, advancedTitleLottiePair, advancedTitleOverlay, contentTextView,
          llFooter, llHeader, tvFooterLeft, tvFooterMiddle, tvFooterRight, tvHeaderLeft,
          tvHeaderMiddle, tvHeaderRight, vwBottomDivider, vwNavigationBar, vwRoot, vwStatusBar,
          vwTopDivider);
    }
    // Turns the numeric ID left over from the failed step into its resource name, so the message
    // identifies the view in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException rather than by returning null, so
    // callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
