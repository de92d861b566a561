/*
 * Binds the row_search_user layout, whose LinearLayout root holds an email text view and a user
 * name text view. inflate creates the tree and passes its root to bind, which finds both children
 * by ID and throws, naming the first absent one, if either is missing.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

public final class RowSearchUserBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, unlike the other row bindings, because bind casts the root to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView userNameText;

  private RowSearchUserBinding(@NonNull LinearLayout rootView, @NonNull TextView emailText,
      @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.emailText = emailText;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSearchUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSearchUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; with attachToParent true it must not be null, or
    // addView throws.
    View root = inflater.inflate(R.layout.row_search_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSearchUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // email_text is checked first, so when both views are absent the error names email_text;
    // user_name_text is reported only when email_text is present.
    missingId: {
      id = R.id.email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new RowSearchUserBinding((LinearLayout) rootView, emailText, userNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
