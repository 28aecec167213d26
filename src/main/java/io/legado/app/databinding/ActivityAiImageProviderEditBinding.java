/*
 * Binds the activity_ai_image_provider_edit form to typed fields. These are six ThemeEditText
 * inputs (name, base URL, API key, model, headers, timeout), an enabled CheckBox, a type TextView,
 * five btn-prefixed TextViews, an openaiGroup LinearLayout and a title bar. Both inflate overloads
 * end in bind. bind resolves all fifteen views by id among the descendants of the root
 * LinearLayout, in the order the fields are declared. It returns a binding only when every one
 * exists and otherwise throws a NullPointerException naming the first missing id.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeEditText;
import io.legado.app.ui.widget.TitleBar;

/**
 * AI 绘图供应商编辑 Activity 布局
 */
public final class ActivityAiImageProviderEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnJsLib;

  @NonNull
  public final TextView btnParams;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnScript;

  @NonNull
  public final TextView btnStylePrompt;

  @NonNull
  public final CheckBox cbEnabled;

  @NonNull
  public final ThemeEditText etApiKey;

  @NonNull
  public final ThemeEditText etBaseUrl;

  @NonNull
  public final ThemeEditText etHeaders;

  @NonNull
  public final ThemeEditText etModel;

  @NonNull
  public final ThemeEditText etName;

  @NonNull
  public final ThemeEditText etTimeout;

  @NonNull
  public final LinearLayout openaiGroup;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvType;

  private ActivityAiImageProviderEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnJsLib, @NonNull TextView btnParams, @NonNull TextView btnSave,
      @NonNull TextView btnScript, @NonNull TextView btnStylePrompt, @NonNull CheckBox cbEnabled,
      @NonNull ThemeEditText etApiKey, @NonNull ThemeEditText etBaseUrl,
      @NonNull ThemeEditText etHeaders, @NonNull ThemeEditText etModel,
      @NonNull ThemeEditText etName, @NonNull ThemeEditText etTimeout,
      @NonNull LinearLayout openaiGroup, @NonNull TitleBar titleBar, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.btnJsLib = btnJsLib;
    this.btnParams = btnParams;
    this.btnSave = btnSave;
    this.btnScript = btnScript;
    this.btnStylePrompt = btnStylePrompt;
    this.cbEnabled = cbEnabled;
    this.etApiKey = etApiKey;
    this.etBaseUrl = etBaseUrl;
    this.etHeaders = etHeaders;
    this.etModel = etModel;
    this.etName = etName;
    this.etTimeout = etTimeout;
    this.openaiGroup = openaiGroup;
    this.titleBar = titleBar;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiImageProviderEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no parent layout params and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiImageProviderEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params suited to it. Attaching
    // is done by the addView below, so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_ai_image_provider_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiImageProviderEditBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor call, with id
    // still naming the view that was not found.
    missingId: {
      id = R.id.btn_js_lib;
      TextView btnJsLib = ViewBindings.findChildViewById(rootView, id);
      if (btnJsLib == null) {
        break missingId;
      }

      id = R.id.btn_params;
      TextView btnParams = ViewBindings.findChildViewById(rootView, id);
      if (btnParams == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_script;
      TextView btnScript = ViewBindings.findChildViewById(rootView, id);
      if (btnScript == null) {
        break missingId;
      }

      id = R.id.btn_style_prompt;
      TextView btnStylePrompt = ViewBindings.findChildViewById(rootView, id);
      if (btnStylePrompt == null) {
        break missingId;
      }

      id = R.id.cb_enabled;
      // findChildViewById is generic, so the view's type is taken from this assignment. If an
      // element with this id exists but has a different class, the result is a ClassCastException,
      // not the missing-view error.
      CheckBox cbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbEnabled == null) {
        break missingId;
      }

      id = R.id.et_api_key;
      // The et fields must be ThemeEditText in the layout, not a plain EditText, for the implicit
      // cast on assignment to succeed.
      ThemeEditText etApiKey = ViewBindings.findChildViewById(rootView, id);
      if (etApiKey == null) {
        break missingId;
      }

      id = R.id.et_base_url;
      ThemeEditText etBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (etBaseUrl == null) {
        break missingId;
      }

      id = R.id.et_headers;
      ThemeEditText etHeaders = ViewBindings.findChildViewById(rootView, id);
      if (etHeaders == null) {
        break missingId;
      }

      id = R.id.et_model;
      ThemeEditText etModel = ViewBindings.findChildViewById(rootView, id);
      if (etModel == null) {
        break missingId;
      }

      id = R.id.et_name;
      ThemeEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_timeout;
      ThemeEditText etTimeout = ViewBindings.findChildViewById(rootView, id);
      if (etTimeout == null) {
        break missingId;
      }

      id = R.id.openai_group;
      // Lookups stop at the first gap, so only one id is reported. For example, if both cb_enabled
      // and tv_type are absent, the message names cb_enabled because it is checked earlier.
      LinearLayout openaiGroup = ViewBindings.findChildViewById(rootView, id);
      if (openaiGroup == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so the layout's top-level element must be one or this
      // throws ClassCastException.
      return new ActivityAiImageProviderEditBinding((LinearLayout) rootView, btnJsLib, btnParams,
          btnSave, btnScript, btnStylePrompt, cbEnabled, etApiKey, etBaseUrl, etHeaders, etModel,
          etName, etTimeout, openaiGroup, titleBar, tvType);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing et_model
    // gives a message ending in id/et_model.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
