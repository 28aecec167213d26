/*
 * Holds typed references to the views of the layout R.layout.dialog_theme_package_edit, so callers
 * reach each child without doing their own lookups. Both inflate overloads end in the
 * three-argument form, which inflates that layout, optionally adds it to a parent, and hands the
 * root to bind. bind can also be called on a root inflated elsewhere. It finds every required
 * child by ID in a fixed order, wraps each row_ view in its own ItemThemePackageOptionBinding, and
 * passes the results to the private constructor. If any lookup returns null, no instance is made
 * and a NullPointerException names the first missing ID.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

/**
 * Every field is final and set once in the constructor, so an instance is a fixed snapshot of one
 * inflated view tree; inflating again yields a new instance with new views rather than updating
 * this one.
 */
public final class DialogThemePackageEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires; its
   * type is LinearLayout because bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final TextView btnCancel;

  /**
   * btnColorGroup, btnFontGroup, btnImageGroup and btnInterfaceGroup pair by name with the four
   * ll*Group containers, but this class only stores them and wires nothing between them.
   */
  @NonNull
  public final TextView btnColorGroup;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnFontGroup;

  @NonNull
  public final TextView btnImageGroup;

  @NonNull
  public final TextView btnInterfaceGroup;

  @NonNull
  public final EditText etName;

  /**
   * Stored as LinearLayout because bind assigns the lookup result to that type; if the layout's
   * tag for one of these IDs changes, this type must change too, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout llColorGroup;

  @NonNull
  public final LinearLayout llFontGroup;

  @NonNull
  public final LinearLayout llImageGroup;

  @NonNull
  public final LinearLayout llInterfaceGroup;

  /**
   * Each row field is not a view but a nested binding, created by
   * ItemThemePackageOptionBinding.bind from the view with the matching row_ ID, so the row's inner
   * views are reached through that binding.
   */
  @NonNull
  public final ItemThemePackageOptionBinding rowAccent;

  @NonNull
  public final ItemThemePackageOptionBinding rowBackground;

  @NonNull
  public final ItemThemePackageOptionBinding rowBookInfoBackground;

  @NonNull
  public final ItemThemePackageOptionBinding rowBottomBackground;

  @NonNull
  public final ItemThemePackageOptionBinding rowCardBackgroundBlur;

  @NonNull
  public final ItemThemePackageOptionBinding rowCardColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowCardShadow;

  @NonNull
  public final ItemThemePackageOptionBinding rowCornerScale;

  @NonNull
  public final ItemThemePackageOptionBinding rowDialogAlpha;

  @NonNull
  public final ItemThemePackageOptionBinding rowFontScale;

  @NonNull
  public final ItemThemePackageOptionBinding rowLayoutAlpha;

  @NonNull
  public final ItemThemePackageOptionBinding rowMainBackground;

  @NonNull
  public final ItemThemePackageOptionBinding rowMutedColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowPanelBackground;

  @NonNull
  public final ItemThemePackageOptionBinding rowPanelBackgroundMode;

  @NonNull
  public final ItemThemePackageOptionBinding rowPanelBorderAlpha;

  @NonNull
  public final ItemThemePackageOptionBinding rowPanelBorderColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowPrimary;

  @NonNull
  public final ItemThemePackageOptionBinding rowReplyFollow;

  @NonNull
  public final ItemThemePackageOptionBinding rowSearchFieldBackgroundColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowSearchFollow;

  @NonNull
  public final ItemThemePackageOptionBinding rowShelfColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowTabBackgroundColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowTitleFont;

  @NonNull
  public final ItemThemePackageOptionBinding rowTitleFontColor;

  @NonNull
  public final ItemThemePackageOptionBinding rowUiFont;

  @NonNull
  public final ItemThemePackageOptionBinding rowUiFontColor;

  /**
   * Typed ScrollView, so the view under scroll_content must be a ScrollView or a subclass of it
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final LinearLayout tabGroup;

  /**
   * Private, so the only path to an instance is bind, which has already checked every argument for
   * null; the constructor itself only stores the references and checks nothing.
   */
  private DialogThemePackageEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionBar, @NonNull TextView btnCancel,
      @NonNull TextView btnColorGroup, @NonNull TextView btnConfirm, @NonNull TextView btnDelete,
      @NonNull TextView btnFontGroup, @NonNull TextView btnImageGroup,
      @NonNull TextView btnInterfaceGroup, @NonNull EditText etName,
      @NonNull LinearLayout llColorGroup, @NonNull LinearLayout llFontGroup,
      @NonNull LinearLayout llImageGroup, @NonNull LinearLayout llInterfaceGroup,
      @NonNull ItemThemePackageOptionBinding rowAccent,
      @NonNull ItemThemePackageOptionBinding rowBackground,
      @NonNull ItemThemePackageOptionBinding rowBookInfoBackground,
      @NonNull ItemThemePackageOptionBinding rowBottomBackground,
      @NonNull ItemThemePackageOptionBinding rowCardBackgroundBlur,
      @NonNull ItemThemePackageOptionBinding rowCardColor,
      @NonNull ItemThemePackageOptionBinding rowCardShadow,
      @NonNull ItemThemePackageOptionBinding rowCornerScale,
      @NonNull ItemThemePackageOptionBinding rowDialogAlpha,
      @NonNull ItemThemePackageOptionBinding rowFontScale,
      @NonNull ItemThemePackageOptionBinding rowLayoutAlpha,
      @NonNull ItemThemePackageOptionBinding rowMainBackground,
      @NonNull ItemThemePackageOptionBinding rowMutedColor,
      @NonNull ItemThemePackageOptionBinding rowPanelBackground,
      @NonNull ItemThemePackageOptionBinding rowPanelBackgroundMode,
      @NonNull ItemThemePackageOptionBinding rowPanelBorderAlpha,
      @NonNull ItemThemePackageOptionBinding rowPanelBorderColor,
      @NonNull ItemThemePackageOptionBinding rowPrimary,
      @NonNull ItemThemePackageOptionBinding rowReplyFollow,
      @NonNull ItemThemePackageOptionBinding rowSearchFieldBackgroundColor,
      @NonNull ItemThemePackageOptionBinding rowSearchFollow,
      @NonNull ItemThemePackageOptionBinding rowShelfColor,
      @NonNull ItemThemePackageOptionBinding rowTabBackgroundColor,
      @NonNull ItemThemePackageOptionBinding rowTitleFont,
      @NonNull ItemThemePackageOptionBinding rowTitleFontColor,
      @NonNull ItemThemePackageOptionBinding rowUiFont,
      @NonNull ItemThemePackageOptionBinding rowUiFontColor, @NonNull ScrollView scrollContent,
      @NonNull LinearLayout tabGroup) {
    // The assignments follow declaration order. Adding a view to the layout means adding a field,
    // a parameter here, a lookup in bind and an argument in the constructor call there, all in
    // matching positions.
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.btnCancel = btnCancel;
    this.btnColorGroup = btnColorGroup;
    this.btnConfirm = btnConfirm;
    this.btnDelete = btnDelete;
    this.btnFontGroup = btnFontGroup;
    this.btnImageGroup = btnImageGroup;
    this.btnInterfaceGroup = btnInterfaceGroup;
    this.etName = etName;
    this.llColorGroup = llColorGroup;
    this.llFontGroup = llFontGroup;
    this.llImageGroup = llImageGroup;
    this.llInterfaceGroup = llInterfaceGroup;
    this.rowAccent = rowAccent;
    this.rowBackground = rowBackground;
    this.rowBookInfoBackground = rowBookInfoBackground;
    this.rowBottomBackground = rowBottomBackground;
    this.rowCardBackgroundBlur = rowCardBackgroundBlur;
    this.rowCardColor = rowCardColor;
    this.rowCardShadow = rowCardShadow;
    this.rowCornerScale = rowCornerScale;
    this.rowDialogAlpha = rowDialogAlpha;
    this.rowFontScale = rowFontScale;
    this.rowLayoutAlpha = rowLayoutAlpha;
    this.rowMainBackground = rowMainBackground;
    this.rowMutedColor = rowMutedColor;
    this.rowPanelBackground = rowPanelBackground;
    this.rowPanelBackgroundMode = rowPanelBackgroundMode;
    this.rowPanelBorderAlpha = rowPanelBorderAlpha;
    this.rowPanelBorderColor = rowPanelBorderColor;
    this.rowPrimary = rowPrimary;
    this.rowReplyFollow = rowReplyFollow;
    this.rowSearchFieldBackgroundColor = rowSearchFieldBackgroundColor;
    this.rowSearchFollow = rowSearchFollow;
    this.rowShelfColor = rowShelfColor;
    this.rowTabBackgroundColor = rowTabBackgroundColor;
    this.rowTitleFont = rowTitleFont;
    this.rowTitleFontColor = rowTitleFontColor;
    this.rowUiFont = rowUiFont;
    this.rowUiFontColor = rowUiFontColor;
    this.scrollContent = scrollContent;
    this.tabGroup = tabGroup;
  }

  /**
   * Returns the same view that was passed to bind, which is the view to place in a window or
   * container when this binding came from the one-argument inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is inflated with no parent to build layout parameters from,
   * and the layout_ attributes on the layout's root tag are not turned into parameters.
   */
  @NonNull
  public static DialogThemePackageEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThemePackageEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so parent is used only to
    // generate layout parameters for the root; the adding is done separately below.
    View root = inflater.inflate(R.layout.dialog_theme_package_edit, parent, false);
    // attachToParent true requires a non-null parent, since parent.addView is called without a
    // null check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required child is missing, the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, because the final constructor call casts it; any other type
   * passes all the lookups and then fails with ClassCastException. A view that has the right ID
   * but a class other than the local's declared type fails with ClassCastException at its own
   * assignment.
   */
  @NonNull
  public static DialogThemePackageEditBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block acts as a jump target: each break skips the return and lands on the lines
    // after the block, with id still holding the ID whose lookup failed. For example, if
    // row_accent is absent, the thirteen lookups before it succeed, id is R.id.row_accent when the
    // break runs, and the message names that ID.
    missingId: {
      // id must be assigned before each lookup, not after it, or the throw below would name the
      // previous ID, which was already found.
      id = R.id.action_bar;
      // findChildViewById returns null rather than throwing when no view has the ID, which is what
      // each null check below relies on.
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_color_group;
      TextView btnColorGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnColorGroup == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_font_group;
      TextView btnFontGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnFontGroup == null) {
        break missingId;
      }

      id = R.id.btn_image_group;
      TextView btnImageGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnImageGroup == null) {
        break missingId;
      }

      id = R.id.btn_interface_group;
      TextView btnInterfaceGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnInterfaceGroup == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.ll_color_group;
      LinearLayout llColorGroup = ViewBindings.findChildViewById(rootView, id);
      if (llColorGroup == null) {
        break missingId;
      }

      id = R.id.ll_font_group;
      LinearLayout llFontGroup = ViewBindings.findChildViewById(rootView, id);
      if (llFontGroup == null) {
        break missingId;
      }

      id = R.id.ll_image_group;
      LinearLayout llImageGroup = ViewBindings.findChildViewById(rootView, id);
      if (llImageGroup == null) {
        break missingId;
      }

      id = R.id.ll_interface_group;
      LinearLayout llInterfaceGroup = ViewBindings.findChildViewById(rootView, id);
      if (llInterfaceGroup == null) {
        break missingId;
      }

      // Rows are looked up as plain View because only their ID matters here; typed access to their
      // contents comes from the nested binding built next.
      id = R.id.row_accent;
      View rowAccent = ViewBindings.findChildViewById(rootView, id);
      if (rowAccent == null) {
        break missingId;
      }
      // The nested bind does its own lookups inside the row. Nothing here catches what it throws,
      // so a failure there leaves this method directly and bypasses the missingId reporting below.
      ItemThemePackageOptionBinding binding_rowAccent = ItemThemePackageOptionBinding.bind(rowAccent);

      id = R.id.row_background;
      View rowBackground = ViewBindings.findChildViewById(rootView, id);
      if (rowBackground == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowBackground = ItemThemePackageOptionBinding.bind(rowBackground);

      id = R.id.row_book_info_background;
      View rowBookInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (rowBookInfoBackground == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowBookInfoBackground = ItemThemePackageOptionBinding.bind(rowBookInfoBackground);

      id = R.id.row_bottom_background;
      View rowBottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (rowBottomBackground == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowBottomBackground = ItemThemePackageOptionBinding.bind(rowBottomBackground);

      id = R.id.row_card_background_blur;
      View rowCardBackgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (rowCardBackgroundBlur == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowCardBackgroundBlur = ItemThemePackageOptionBinding.bind(rowCardBackgroundBlur);

      id = R.id.row_card_color;
      View rowCardColor = ViewBindings.findChildViewById(rootView, id);
      if (rowCardColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowCardColor = ItemThemePackageOptionBinding.bind(rowCardColor);

      id = R.id.row_card_shadow;
      View rowCardShadow = ViewBindings.findChildViewById(rootView, id);
      if (rowCardShadow == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowCardShadow = ItemThemePackageOptionBinding.bind(rowCardShadow);

      id = R.id.row_corner_scale;
      View rowCornerScale = ViewBindings.findChildViewById(rootView, id);
      if (rowCornerScale == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowCornerScale = ItemThemePackageOptionBinding.bind(rowCornerScale);

      id = R.id.row_dialog_alpha;
      View rowDialogAlpha = ViewBindings.findChildViewById(rootView, id);
      if (rowDialogAlpha == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowDialogAlpha = ItemThemePackageOptionBinding.bind(rowDialogAlpha);

      id = R.id.row_font_scale;
      View rowFontScale = ViewBindings.findChildViewById(rootView, id);
      if (rowFontScale == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowFontScale = ItemThemePackageOptionBinding.bind(rowFontScale);

      id = R.id.row_layout_alpha;
      View rowLayoutAlpha = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutAlpha == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowLayoutAlpha = ItemThemePackageOptionBinding.bind(rowLayoutAlpha);

      id = R.id.row_main_background;
      View rowMainBackground = ViewBindings.findChildViewById(rootView, id);
      if (rowMainBackground == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowMainBackground = ItemThemePackageOptionBinding.bind(rowMainBackground);

      id = R.id.row_muted_color;
      View rowMutedColor = ViewBindings.findChildViewById(rootView, id);
      if (rowMutedColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowMutedColor = ItemThemePackageOptionBinding.bind(rowMutedColor);

      id = R.id.row_panel_background;
      View rowPanelBackground = ViewBindings.findChildViewById(rootView, id);
      if (rowPanelBackground == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowPanelBackground = ItemThemePackageOptionBinding.bind(rowPanelBackground);

      id = R.id.row_panel_background_mode;
      View rowPanelBackgroundMode = ViewBindings.findChildViewById(rootView, id);
      if (rowPanelBackgroundMode == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowPanelBackgroundMode = ItemThemePackageOptionBinding.bind(rowPanelBackgroundMode);

      id = R.id.row_panel_border_alpha;
      View rowPanelBorderAlpha = ViewBindings.findChildViewById(rootView, id);
      if (rowPanelBorderAlpha == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowPanelBorderAlpha = ItemThemePackageOptionBinding.bind(rowPanelBorderAlpha);

      id = R.id.row_panel_border_color;
      View rowPanelBorderColor = ViewBindings.findChildViewById(rootView, id);
      if (rowPanelBorderColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowPanelBorderColor = ItemThemePackageOptionBinding.bind(rowPanelBorderColor);

      id = R.id.row_primary;
      View rowPrimary = ViewBindings.findChildViewById(rootView, id);
      if (rowPrimary == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowPrimary = ItemThemePackageOptionBinding.bind(rowPrimary);

      id = R.id.row_reply_follow;
      View rowReplyFollow = ViewBindings.findChildViewById(rootView, id);
      if (rowReplyFollow == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowReplyFollow = ItemThemePackageOptionBinding.bind(rowReplyFollow);

      id = R.id.row_search_field_background_color;
      View rowSearchFieldBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (rowSearchFieldBackgroundColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowSearchFieldBackgroundColor = ItemThemePackageOptionBinding.bind(rowSearchFieldBackgroundColor);

      id = R.id.row_search_follow;
      View rowSearchFollow = ViewBindings.findChildViewById(rootView, id);
      if (rowSearchFollow == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowSearchFollow = ItemThemePackageOptionBinding.bind(rowSearchFollow);

      id = R.id.row_shelf_color;
      View rowShelfColor = ViewBindings.findChildViewById(rootView, id);
      if (rowShelfColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowShelfColor = ItemThemePackageOptionBinding.bind(rowShelfColor);

      id = R.id.row_tab_background_color;
      View rowTabBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (rowTabBackgroundColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowTabBackgroundColor = ItemThemePackageOptionBinding.bind(rowTabBackgroundColor);

      id = R.id.row_title_font;
      View rowTitleFont = ViewBindings.findChildViewById(rootView, id);
      if (rowTitleFont == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowTitleFont = ItemThemePackageOptionBinding.bind(rowTitleFont);

      id = R.id.row_title_font_color;
      View rowTitleFontColor = ViewBindings.findChildViewById(rootView, id);
      if (rowTitleFontColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowTitleFontColor = ItemThemePackageOptionBinding.bind(rowTitleFontColor);

      id = R.id.row_ui_font;
      View rowUiFont = ViewBindings.findChildViewById(rootView, id);
      if (rowUiFont == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowUiFont = ItemThemePackageOptionBinding.bind(rowUiFont);

      id = R.id.row_ui_font_color;
      View rowUiFontColor = ViewBindings.findChildViewById(rootView, id);
      if (rowUiFontColor == null) {
        break missingId;
      }
      ItemThemePackageOptionBinding binding_rowUiFontColor = ItemThemePackageOptionBinding.bind(rowUiFontColor);

      // The scroll container and the tab group are checked last, after all row bindings are built,
      // so a missing one is reported only once every row has been found.
      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tab_group;
      LinearLayout tabGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabGroup == null) {
        break missingId;
      }

      // Reaching this line means every local is non-null, which is what keeps the @NonNull fields
      // true; the root cast is the only unchecked step left.
      return new DialogThemePackageEditBinding((LinearLayout) rootView, actionBar, btnCancel,
          btnColorGroup, btnConfirm, btnDelete, btnFontGroup, btnImageGroup, btnInterfaceGroup,
          etName, llColorGroup, llFontGroup, llImageGroup, llInterfaceGroup, binding_rowAccent,
          binding_rowBackground, binding_rowBookInfoBackground, binding_rowBottomBackground,
          binding_rowCardBackgroundBlur, binding_rowCardColor, binding_rowCardShadow,
          binding_rowCornerScale, binding_rowDialogAlpha, binding_rowFontScale,
          binding_rowLayoutAlpha, binding_rowMainBackground, binding_rowMutedColor,
          binding_rowPanelBackground, binding_rowPanelBackgroundMode, binding_rowPanelBorderAlpha,
          binding_rowPanelBorderColor, binding_rowPrimary, binding_rowReplyFollow,
          binding_rowSearchFieldBackgroundColor, binding_rowSearchFollow, binding_rowShelfColor,
          binding_rowTabBackgroundColor, binding_rowTitleFont, binding_rowTitleFontColor,
          binding_rowUiFont, binding_rowUiFontColor, scrollContent, tabGroup);
    }
    // id is still the last ID assigned, the one whose lookup returned null. getResourceName turns
    // it into the package:type/entry form, for example one ending in id/row_accent, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
