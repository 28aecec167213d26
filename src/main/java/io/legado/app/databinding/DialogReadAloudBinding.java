/*
 * Gives typed access to the views of the dialog_read_aloud layout, so callers need no id lookups
 * of their own. The inflate overloads build the layout from the resource and pass its root to
 * bind. bind finds each required child by id in a fixed order and checks that it exists. Only
 * after every check passes does bind call the private constructor, which keeps the views in final
 * fields. A missing child stops binding with a NullPointerException naming its id, so callers get
 * either a binding with every view present or none at all.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.lib.theme.view.ThemeSeekBar;
import io.legado.app.lib.theme.view.ThemeSwitch;

/**
 * Holds one final reference per bound view plus the root and keeps no other state. Apart from
 * getRoot it adds no behaviour, so dialog code reads and wires the views through these fields
 * directly.
 */
public final class DialogReadAloudBinding implements ViewBinding {
  /**
   * This is the root that getRoot returns. bind passes the same view here as it passes to the
   * public rootView field, so both fields name one NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView_;

  /**
   * Declared as the theme library's switch. The view at cb_tts_follow_sys must be of that class,
   * or bind fails with a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final ThemeSwitch cbTtsFollowSys;

  @NonNull
  public final AppCompatImageView ivCatalog;

  @NonNull
  public final AppCompatImageView ivMainMenu;

  /**
   * The transport icons are typed as plain ImageView while the menu icons use AppCompatImageView.
   * A field type may only be narrowed if the view in the layout really is of that class, because
   * bind assigns without a type check of its own.
   */
  @NonNull
  public final ImageView ivPlayNext;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView ivPlayPrev;

  @NonNull
  public final AppCompatImageView ivSetting;

  @NonNull
  public final ImageView ivStop;

  @NonNull
  public final AppCompatImageView ivTimer;

  @NonNull
  public final AppCompatImageView ivToBackstage;

  @NonNull
  public final AppCompatImageView ivTtsSpeechAdd;

  @NonNull
  public final AppCompatImageView ivTtsSpeechReduce;

  @NonNull
  public final LinearLayout llCatalog;

  @NonNull
  public final LinearLayout llMainMenu;

  @NonNull
  public final LinearLayout llSetting;

  @NonNull
  public final LinearLayout llToBackstage;

  @NonNull
  public final LinearLayout llTtsSpeechRate;

  @NonNull
  public final LinearLayout panelActions;

  @NonNull
  public final LinearLayout panelTimer;

  @NonNull
  public final LinearLayout panelTransport;

  @NonNull
  public final LinearLayout panelTts;

  /**
   * Public handle on the root under the layout's own name. It is the same object as rootView_,
   * taken from the cast bind makes before it looks up the seek bars.
   */
  @NonNull
  public final NestedScrollView rootView;

  /**
   * Both seek bars are typed as ThemeSeekBar. As with every field, the layout's view must be
   * assignable to the declared type for bind to succeed.
   */
  @NonNull
  public final ThemeSeekBar seekTimer;

  @NonNull
  public final ThemeSeekBar seekTtsSpeechRate;

  @NonNull
  public final TextView tvCatalog;

  @NonNull
  public final TextView tvMainMenu;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvPre;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvToBackstage;

  @NonNull
  public final TextView tvTtsSpeed;

  @NonNull
  public final TextView tvTtsSpeedValue;

  /**
   * Private, so bind is the only way to build a binding. By then each argument has passed its null
   * check, which is what makes the NonNull marks on the fields hold.
   */
  private DialogReadAloudBinding(@NonNull NestedScrollView rootView_,
      @NonNull ThemeSwitch cbTtsFollowSys, @NonNull AppCompatImageView ivCatalog,
      @NonNull AppCompatImageView ivMainMenu, @NonNull ImageView ivPlayNext,
      @NonNull ImageView ivPlayPause, @NonNull ImageView ivPlayPrev,
      @NonNull AppCompatImageView ivSetting, @NonNull ImageView ivStop,
      @NonNull AppCompatImageView ivTimer, @NonNull AppCompatImageView ivToBackstage,
      @NonNull AppCompatImageView ivTtsSpeechAdd, @NonNull AppCompatImageView ivTtsSpeechReduce,
      @NonNull LinearLayout llCatalog, @NonNull LinearLayout llMainMenu,
      @NonNull LinearLayout llSetting, @NonNull LinearLayout llToBackstage,
      @NonNull LinearLayout llTtsSpeechRate, @NonNull LinearLayout panelActions,
      @NonNull LinearLayout panelTimer, @NonNull LinearLayout panelTransport,
      @NonNull LinearLayout panelTts, @NonNull NestedScrollView rootView,
      @NonNull ThemeSeekBar seekTimer, @NonNull ThemeSeekBar seekTtsSpeechRate,
      @NonNull TextView tvCatalog, @NonNull TextView tvMainMenu, @NonNull TextView tvNext,
      @NonNull TextView tvPre, @NonNull TextView tvSetting, @NonNull TextView tvTimer,
      @NonNull TextView tvToBackstage, @NonNull TextView tvTtsSpeed,
      @NonNull TextView tvTtsSpeedValue) {
    this.rootView_ = rootView_;
    this.cbTtsFollowSys = cbTtsFollowSys;
    this.ivCatalog = ivCatalog;
    this.ivMainMenu = ivMainMenu;
    this.ivPlayNext = ivPlayNext;
    this.ivPlayPause = ivPlayPause;
    this.ivPlayPrev = ivPlayPrev;
    this.ivSetting = ivSetting;
    this.ivStop = ivStop;
    this.ivTimer = ivTimer;
    this.ivToBackstage = ivToBackstage;
    this.ivTtsSpeechAdd = ivTtsSpeechAdd;
    this.ivTtsSpeechReduce = ivTtsSpeechReduce;
    this.llCatalog = llCatalog;
    this.llMainMenu = llMainMenu;
    this.llSetting = llSetting;
    this.llToBackstage = llToBackstage;
    this.llTtsSpeechRate = llTtsSpeechRate;
    this.panelActions = panelActions;
    this.panelTimer = panelTimer;
    this.panelTransport = panelTransport;
    this.panelTts = panelTts;
    this.rootView = rootView;
    this.seekTimer = seekTimer;
    this.seekTtsSpeechRate = seekTtsSpeechRate;
    this.tvCatalog = tvCatalog;
    this.tvMainMenu = tvMainMenu;
    this.tvNext = tvNext;
    this.tvPre = tvPre;
    this.tvSetting = tvSetting;
    this.tvTimer = tvTimer;
    this.tvToBackstage = tvToBackstage;
    this.tvTtsSpeed = tvTtsSpeed;
    this.tvTtsSpeedValue = tvTtsSpeedValue;
  }

  /**
   * Implements ViewBinding by returning the view a dialog or parent should show. It is also the
   * only object that inflate may have attached to the parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView_;
  }

  /**
   * Inflates without a parent, so the root takes no layout parameters from a container and is not
   * attached. The caller must add getRoot to a window or view itself.
   */
  @NonNull
  public static DialogReadAloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and then adds the root by hand. That way the value
   * inflater.inflate returns is the layout root itself, not the parent, which is what bind needs.
   * Passing a parent still lets the root take its layout parameters. attachToParent true needs a
   * non-null parent, since addView is called on it directly.
   */
  @NonNull
  public static DialogReadAloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_read_aloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a view that is already inflated, whether it came from inflate or from elsewhere. The
   * view must be a NestedScrollView holding every id below. Lookups run in the order written, so
   * when several views are missing only the first in that order is reported.
   */
  @NonNull
  public static DialogReadAloudBinding bind(@NonNull View rootView) {
    // On the first missing child view, leave the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.cb_tts_follow_sys;
      // findChildViewById searches beneath rootView and returns null when no view there has the
      // id. Its result is cast to the variable's type on assignment, so a view of the wrong class
      // throws here rather than breaking out of the block.
      ThemeSwitch cbTtsFollowSys = ViewBindings.findChildViewById(rootView, id);
      if (cbTtsFollowSys == null) {
        break missingId;
      }

      id = R.id.iv_catalog;
      AppCompatImageView ivCatalog = ViewBindings.findChildViewById(rootView, id);
      if (ivCatalog == null) {
        break missingId;
      }

      id = R.id.iv_main_menu;
      AppCompatImageView ivMainMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMainMenu == null) {
        break missingId;
      }

      id = R.id.iv_play_next;
      ImageView ivPlayNext = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayNext == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.iv_play_prev;
      ImageView ivPlayPrev = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPrev == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      AppCompatImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_stop;
      ImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.iv_timer;
      AppCompatImageView ivTimer = ViewBindings.findChildViewById(rootView, id);
      if (ivTimer == null) {
        break missingId;
      }

      id = R.id.iv_to_backstage;
      AppCompatImageView ivToBackstage = ViewBindings.findChildViewById(rootView, id);
      if (ivToBackstage == null) {
        break missingId;
      }

      id = R.id.iv_tts_speech_add;
      AppCompatImageView ivTtsSpeechAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivTtsSpeechAdd == null) {
        break missingId;
      }

      id = R.id.iv_tts_speech_reduce;
      AppCompatImageView ivTtsSpeechReduce = ViewBindings.findChildViewById(rootView, id);
      if (ivTtsSpeechReduce == null) {
        break missingId;
      }

      id = R.id.ll_catalog;
      LinearLayout llCatalog = ViewBindings.findChildViewById(rootView, id);
      if (llCatalog == null) {
        break missingId;
      }

      id = R.id.ll_main_menu;
      LinearLayout llMainMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMainMenu == null) {
        break missingId;
      }

      id = R.id.ll_setting;
      LinearLayout llSetting = ViewBindings.findChildViewById(rootView, id);
      if (llSetting == null) {
        break missingId;
      }

      id = R.id.ll_to_backstage;
      LinearLayout llToBackstage = ViewBindings.findChildViewById(rootView, id);
      if (llToBackstage == null) {
        break missingId;
      }

      // Resource names keep their mixed case, as in ll_tts_SpeechRate and seek_tts_speechRate.
      // They must match the layout ids exactly, because R.id fields are named from them.
      id = R.id.ll_tts_SpeechRate;
      LinearLayout llTtsSpeechRate = ViewBindings.findChildViewById(rootView, id);
      if (llTtsSpeechRate == null) {
        break missingId;
      }

      id = R.id.panel_actions;
      LinearLayout panelActions = ViewBindings.findChildViewById(rootView, id);
      if (panelActions == null) {
        break missingId;
      }

      id = R.id.panel_timer;
      LinearLayout panelTimer = ViewBindings.findChildViewById(rootView, id);
      if (panelTimer == null) {
        break missingId;
      }

      id = R.id.panel_transport;
      LinearLayout panelTransport = ViewBindings.findChildViewById(rootView, id);
      if (panelTransport == null) {
        break missingId;
      }

      id = R.id.panel_tts;
      LinearLayout panelTts = ViewBindings.findChildViewById(rootView, id);
      if (panelTts == null) {
        break missingId;
      }

      // The root is cast here, after the first twenty lookups. If rootView is not a
      // NestedScrollView, a ClassCastException is thrown at this point; a missing view among the
      // earlier ids is still reported first.
      NestedScrollView rootView_ = (NestedScrollView) rootView;

      id = R.id.seek_timer;
      ThemeSeekBar seekTimer = ViewBindings.findChildViewById(rootView, id);
      if (seekTimer == null) {
        break missingId;
      }

      id = R.id.seek_tts_speechRate;
      ThemeSeekBar seekTtsSpeechRate = ViewBindings.findChildViewById(rootView, id);
      if (seekTtsSpeechRate == null) {
        break missingId;
      }

      id = R.id.tv_catalog;
      TextView tvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (tvCatalog == null) {
        break missingId;
      }

      id = R.id.tv_main_menu;
      TextView tvMainMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMainMenu == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_pre;
      TextView tvPre = ViewBindings.findChildViewById(rootView, id);
      if (tvPre == null) {
        break missingId;
      }

      id = R.id.tv_setting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tv_to_backstage;
      TextView tvToBackstage = ViewBindings.findChildViewById(rootView, id);
      if (tvToBackstage == null) {
        break missingId;
      }

      id = R.id.tv_tts_speed;
      TextView tvTtsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsSpeed == null) {
        break missingId;
      }

      id = R.id.tv_tts_speed_value;
      TextView tvTtsSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsSpeedValue == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The first argument casts rootView again for the
      // rootView_ field, while the local rootView_ goes into the public rootView field, so both
      // fields end up as the same object.
      return new DialogReadAloudBinding((NestedScrollView) rootView, cbTtsFollowSys, ivCatalog,
          ivMainMenu, ivPlayNext, ivPlayPause, ivPlayPrev, ivSetting, ivStop, ivTimer,
          ivToBackstage, ivTtsSpeechAdd, ivTtsSpeechReduce, llCatalog, llMainMenu, llSetting,
          llToBackstage, llTtsSpeechRate, panelActions, panelTimer, panelTransport, panelTts,
          rootView_, seekTimer, seekTtsSpeechRate, tvCatalog, tvMainMenu, tvNext, tvPre, tvSetting,
          tvTimer, tvToBackstage, tvTtsSpeed, tvTtsSpeedValue);
    }
    // id still holds the value set just before the failed lookup. getResourceName turns it into a
    // full name such as io.legado.app:id/tv_timer, so the message names the view instead of giving
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing in this class catches this NullPointerException, so it reaches whoever called bind
    // or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
