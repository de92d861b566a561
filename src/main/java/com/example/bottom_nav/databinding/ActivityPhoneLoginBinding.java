/*
 * Inflates activity_phone_login and collects its eight views into final fields in one pass: the
 * two LinearLayout panels phoneLl and codeLl plus their inputs, buttons and texts. Callers use
 * inflate or bind once and then read the fields instead of calling findViewById. Any required view
 * missing from the layout makes bind throw rather than leave a null field.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

/**
 * Binds activity_phone_login: the phone panel (phoneLl) and the code panel (codeLl) with their
 * fields, buttons and texts.
 */
public final class ActivityPhoneLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText codeEt;

  @NonNull
  public final LinearLayout codeLl;

  @NonNull
  public final TextView codeSentTv;

  @NonNull
  public final Button codeSubmitBtn;

  @NonNull
  public final Button phoneContinueBtn;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final LinearLayout phoneLl;

  @NonNull
  public final TextView resendCodeTv;

  /**
   * Private, so instances come only from bind, which has checked every argument for null.
   */
  private ActivityPhoneLoginBinding(@NonNull LinearLayout rootView, @NonNull EditText codeEt,
      @NonNull LinearLayout codeLl, @NonNull TextView codeSentTv, @NonNull Button codeSubmitBtn,
      @NonNull Button phoneContinueBtn, @NonNull EditText phoneEt, @NonNull LinearLayout phoneLl,
      @NonNull TextView resendCodeTv) {
    this.rootView = rootView;
    this.codeEt = codeEt;
    this.codeLl = codeLl;
    this.codeSentTv = codeSentTv;
    this.codeSubmitBtn = codeSubmitBtn;
    this.phoneContinueBtn = phoneContinueBtn;
    this.phoneEt = phoneEt;
    this.phoneLl = phoneLl;
    this.resendCodeTv = resendCodeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attaching, so root is the layout's top view that bind casts to
    // LinearLayout; passing the parent still lets layout params be generated for that root.
    View root = inflater.inflate(R.layout.activity_phone_login, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneLoginBinding bind(@NonNull View rootView) {
    int id;
    // Views are looked up in field order among the root's descendants; the first one absent breaks
    // out, so only that id is reported even if several are missing.
    missingId: {
      id = R.id.codeEt;
      EditText codeEt = ViewBindings.findChildViewById(rootView, id);
      if (codeEt == null) {
        break missingId;
      }

      id = R.id.codeLl;
      LinearLayout codeLl = ViewBindings.findChildViewById(rootView, id);
      if (codeLl == null) {
        break missingId;
      }

      id = R.id.codeSentTv;
      TextView codeSentTv = ViewBindings.findChildViewById(rootView, id);
      if (codeSentTv == null) {
        break missingId;
      }

      id = R.id.codeSubmitBtn;
      Button codeSubmitBtn = ViewBindings.findChildViewById(rootView, id);
      if (codeSubmitBtn == null) {
        break missingId;
      }

      id = R.id.phoneContinueBtn;
      Button phoneContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneContinueBtn == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.phoneLl;
      LinearLayout phoneLl = ViewBindings.findChildViewById(rootView, id);
      if (phoneLl == null) {
        break missingId;
      }

      id = R.id.resendCodeTv;
      TextView resendCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeTv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityPhoneLoginBinding((LinearLayout) rootView, codeEt, codeLl, codeSentTv,
          codeSubmitBtn, phoneContinueBtn, phoneEt, phoneLl, resendCodeTv);
    }
    // getResourceName turns the numeric id into a readable name such as package:id/codeEt for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
