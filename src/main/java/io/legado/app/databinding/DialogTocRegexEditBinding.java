/*
 * Holds typed references to the toolbar and the four edit views of R.layout.dialog_toc_regex_edit.
 * inflate hands the inflated root to bind, which looks up each child by ID. If a lookup fails,
 * bind breaks to a NullPointerException naming the first missing ID; otherwise it passes all five
 * views to the private constructor. The root must be a FrameLayout.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeEditText;
import io.legado.app.ui.widget.code.CodeView;

public final class DialogTocRegexEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final ThemeEditText tvRuleExample;

  @NonNull
  public final ThemeEditText tvRuleName;

  @NonNull
  public final ThemeEditText tvRuleRegex;

  /**
   * Typed as CodeView, unlike the three ThemeEditText fields, so the view under
   * tv_rule_replacement must be a CodeView for bind's assignment to succeed.
   */
  @NonNull
  public final CodeView tvRuleReplacement;

  private DialogTocRegexEditBinding(@NonNull FrameLayout rootView, @NonNull Toolbar toolBar,
      @NonNull ThemeEditText tvRuleExample, @NonNull ThemeEditText tvRuleName,
      @NonNull ThemeEditText tvRuleRegex, @NonNull CodeView tvRuleReplacement) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.tvRuleExample = tvRuleExample;
    this.tvRuleName = tvRuleName;
    this.tvRuleRegex = tvRuleRegex;
    this.tvRuleReplacement = tvRuleReplacement;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTocRegexEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTocRegexEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; with attachToParent true it must be non-null,
    // and bind runs after addView.
    View root = inflater.inflate(R.layout.dialog_toc_regex_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTocRegexEditBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // If tool_bar is missing, id stays R.id.tool_bar and the break lands at the throw before any
      // edit view is checked.
      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tv_rule_example;
      ThemeEditText tvRuleExample = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleExample == null) {
        break missingId;
      }

      id = R.id.tv_rule_name;
      ThemeEditText tvRuleName = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleName == null) {
        break missingId;
      }

      id = R.id.tv_rule_regex;
      ThemeEditText tvRuleRegex = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleRegex == null) {
        break missingId;
      }

      id = R.id.tv_rule_replacement;
      CodeView tvRuleReplacement = ViewBindings.findChildViewById(rootView, id);
      if (tvRuleReplacement == null) {
        break missingId;
      }

      // All five locals are non-null here; a root that is not a FrameLayout fails this cast with
      // ClassCastException.
      return new DialogTocRegexEditBinding((FrameLayout) rootView, toolBar, tvRuleExample,
          tvRuleName, tvRuleRegex, tvRuleReplacement);
    }
    // id holds the ID whose lookup failed, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
