/*
 * Binds the dialog_web_view layout to typed fields: a FrameLayout root and four FrameLayout
 * children. Both inflate overloads create the layout and pass it to bind, the only caller of the
 * private constructor. bind looks up the children by id in a fixed order. It either returns an
 * immutable instance or throws for the first id it cannot find.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;

public final class DialogWebViewBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout customWebView;

    public final FrameLayout nativeSheetSurface;

    public final FrameLayout webViewContainer;

    public final FrameLayout webViewPlaceholder;

    private DialogWebViewBinding(FrameLayout rootView, FrameLayout customWebView,
            FrameLayout nativeSheetSurface, FrameLayout webViewContainer,
            FrameLayout webViewPlaceholder) {
        this.rootView = rootView;
        this.customWebView = customWebView;
        this.nativeSheetSurface = nativeSheetSurface;
        this.webViewContainer = webViewContainer;
        this.webViewPlaceholder = webViewPlaceholder;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWebViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false so the inflater returns the layout root itself. parent
        // only supplies layout params, and attaching is done by hand below, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWebViewBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Each failed lookup breaks out of this block to the throw below. The return inside is
        // reached only once all four children are found.
        missingId: {
            id = R.id.custom_web_view;
            FrameLayout customWebView = ViewBindings.findChildViewById(rootView, id);
            if (customWebView == null) {
                break missingId;
            }

            id = R.id.native_sheet_surface;
            FrameLayout nativeSheetSurface = ViewBindings.findChildViewById(rootView, id);
            if (nativeSheetSurface == null) {
                break missingId;
            }

            id = R.id.web_view_container;
            FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (webViewContainer == null) {
                break missingId;
            }

            id = R.id.web_view_placeholder;
            FrameLayout webViewPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (webViewPlaceholder == null) {
                break missingId;
            }

            // The cast requires rootView itself to be a FrameLayout. A root of another type fails
            // here with ClassCastException even when all four children were found.
            return new DialogWebViewBinding((FrameLayout) rootView, customWebView, nativeSheetSurface,
                    webViewContainer, webViewPlaceholder);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so a missing
        // native_sheet_surface is reported with a name ending in id/native_sheet_surface.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
