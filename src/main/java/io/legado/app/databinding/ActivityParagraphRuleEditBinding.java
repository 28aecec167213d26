/*
 * Binds the views of the paragraph rule edit layout to typed, public final fields, so callers can
 * reach them without repeated lookups. Either inflate overload loads
 * R.layout.activity_paragraph_rule_edit and hands the root to bind. bind finds each of fifteen
 * required child ids in turn and builds the instance only when every one is present. The root must
 * itself be a LinearLayout; it is kept privately and returned by getRoot. A missing child stops
 * binding with a NullPointerException naming that id, so no partly filled binding is ever
 * returned.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeCheckBox;
import io.legado.app.lib.theme.view.ThemeEditText;
import io.legado.app.ui.widget.TitleBar;
import io.legado.app.ui.widget.code.CodeView;
import io.legado.app.ui.widget.text.TextInputLayout;

/**
 * Instances come only from bind, through the private constructor, so every field below refers to a
 * view that was found in the inflated tree.
 */
public final class ActivityParagraphRuleEditBinding implements ViewBinding {
    /**
     * Each public field is final and non-null once bound. The declared classes are exactly what
     * the casts in bind expect, so a layout using an unrelated class under one of these ids fails
     * with ClassCastException rather than binding.
     */
    public final ThemeCheckBox cbIsEnableCookie;
    public final CodeView etJsLib;
    public final CodeView etLoginUi;
    public final CodeView etLoginUrl;
    public final ThemeEditText etName;
    public final CodeView etScript;
    public final ThemeEditText etTimeout;
    public final LinearLayout llContent;
    /**
     * Kept private and reached through getRoot; it is the view passed to bind itself, not one of
     * the looked-up children.
     */
    private final LinearLayout rootView;
    public final TextInputLayout tilJsLib;
    public final TextInputLayout tilLoginUi;
    public final TextInputLayout tilLoginUrl;
    public final TextInputLayout tilName;
    public final TextInputLayout tilScript;
    public final TextInputLayout tilTimeout;
    public final TitleBar titleBar;

    /**
     * Only stores views that bind has already checked for null; it does no lookup or validation of
     * its own.
     */
    private ActivityParagraphRuleEditBinding(LinearLayout root, ThemeCheckBox cbIsEnableCookie, CodeView etJsLib, CodeView etLoginUi, CodeView etLoginUrl, ThemeEditText etName, CodeView etScript, ThemeEditText etTimeout, LinearLayout llContent, TextInputLayout tilJsLib, TextInputLayout tilLoginUi, TextInputLayout tilLoginUrl, TextInputLayout tilName, TextInputLayout tilScript, TextInputLayout tilTimeout, TitleBar titleBar) {
        this.rootView = root;
        this.cbIsEnableCookie = cbIsEnableCookie;
        this.etJsLib = etJsLib;
        this.etLoginUi = etLoginUi;
        this.etLoginUrl = etLoginUrl;
        this.etName = etName;
        this.etScript = etScript;
        this.etTimeout = etTimeout;
        this.llContent = llContent;
        this.tilJsLib = tilJsLib;
        this.tilLoginUi = tilLoginUi;
        this.tilLoginUrl = tilLoginUrl;
        this.tilName = tilName;
        this.tilScript = tilScript;
        this.tilTimeout = tilTimeout;
        this.titleBar = titleBar;
    }

    /**
     * Returns the same LinearLayout that bind received, from which the whole inflated tree is
     * reachable.
     */
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attachment; with a null parent, LayoutInflater ignores the
     * layout_ params declared on the XML root.
     */
    public static ActivityParagraphRuleEditBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is passed only so the root's layout params are generated for it. attachToParent
     * is always false, and attaching is done by addView afterwards, so attach set to true needs a
     * non-null viewGroup.
     */
    public static ActivityParagraphRuleEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attach) {
        View root = layoutInflater.inflate(R.layout.activity_paragraph_rule_edit, viewGroup, false);
        if (attach) {
            viewGroup.addView(root);
        }
        // Binding runs after any addView, so a failed lookup throws while the root is already
        // added to viewGroup.
        return bind(root);
    }

    /**
     * Looks up each id in alphabetical order with ViewBindings.findChildViewById, which searches
     * the descendants of view and returns null on no match; the first null ends the chain. id is
     * updated before each lookup, so it always holds the id that failed.
     */
    public static ActivityParagraphRuleEditBinding bind(View view) {
        int id = R.id.cb_is_enable_cookie;
        ThemeCheckBox cbIsEnableCookie = (ThemeCheckBox) ViewBindings.findChildViewById(view, id);
        if (cbIsEnableCookie != null) {
            id = R.id.et_js_lib;
            CodeView etJsLib = (CodeView) ViewBindings.findChildViewById(view, id);
            if (etJsLib != null) {
                id = R.id.et_login_ui;
                CodeView etLoginUi = (CodeView) ViewBindings.findChildViewById(view, id);
                if (etLoginUi != null) {
                    id = R.id.et_login_url;
                    CodeView etLoginUrl = (CodeView) ViewBindings.findChildViewById(view, id);
                    if (etLoginUrl != null) {
                        id = R.id.et_name;
                        ThemeEditText etName = (ThemeEditText) ViewBindings.findChildViewById(view, id);
                        if (etName != null) {
                            id = R.id.et_script;
                            CodeView etScript = (CodeView) ViewBindings.findChildViewById(view, id);
                            if (etScript != null) {
                                id = R.id.et_timeout;
                                ThemeEditText etTimeout = (ThemeEditText) ViewBindings.findChildViewById(view, id);
                                if (etTimeout != null) {
                                    id = R.id.ll_content;
                                    LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (llContent != null) {
                                        id = R.id.til_js_lib;
                                        TextInputLayout tilJsLib = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                        if (tilJsLib != null) {
                                            id = R.id.til_login_ui;
                                            TextInputLayout tilLoginUi = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                            if (tilLoginUi != null) {
                                                id = R.id.til_login_url;
                                                TextInputLayout tilLoginUrl = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                if (tilLoginUrl != null) {
                                                    id = R.id.til_name;
                                                    TextInputLayout tilName = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                    if (tilName != null) {
                                                        id = R.id.til_script;
                                                        TextInputLayout tilScript = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                        if (tilScript != null) {
                                                            id = R.id.til_timeout;
                                                            TextInputLayout tilTimeout = (TextInputLayout) ViewBindings.findChildViewById(view, id);
                                                            if (tilTimeout != null) {
                                                                id = R.id.title_bar;
                                                                TitleBar titleBar = (TitleBar) ViewBindings.findChildViewById(view, id);
                                                                if (titleBar != null) {
                                                                    // Reached only when all fifteen lookups returned
                                                                    // non-null; the cast requires view itself to be a
                                                                    // LinearLayout.
                                                                    return new ActivityParagraphRuleEditBinding((LinearLayout) view, cbIsEnableCookie, etJsLib, etLoginUi, etLoginUrl, etName, etScript, etTimeout, llContent, tilJsLib, tilLoginUi, tilLoginUrl, tilName, tilScript, tilTimeout, titleBar);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Uses the last id assigned. For example, if et_login_ui is absent, the two earlier
        // lookups succeed and id holds R.id.et_login_ui, so the message ends with its full
        // resource name in the form package:id/et_login_ui.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
