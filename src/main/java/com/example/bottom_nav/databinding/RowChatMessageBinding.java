/*
 * Binds the row_chat_message layout to typed fields. inflate builds the view tree from that layout
 * and passes its root to bind, which looks up six child views by ID. Only when every one of them
 * is found does bind wrap them, with the root, in a new instance whose fields never change
 * afterwards. Callers that inflated the row some other way can call bind directly on its root.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

public final class RowChatMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout leftChatLayout;

  @NonNull
  public final TextView leftChatTextview;

  @NonNull
  public final LinearLayout rightChatLayout;

  @NonNull
  public final TextView rightChatTextview;

  @NonNull
  public final TextView timestampReceiver;

  @NonNull
  public final TextView timestampSender;

  /**
   * Private, so every instance comes from bind, which has already rejected a null for each
   * argument; the public fields can therefore be used without null checks.
   */
  private RowChatMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout leftChatLayout, @NonNull TextView leftChatTextview,
      @NonNull LinearLayout rightChatLayout, @NonNull TextView rightChatTextview,
      @NonNull TextView timestampReceiver, @NonNull TextView timestampSender) {
    this.rootView = rootView;
    this.leftChatLayout = leftChatLayout;
    this.leftChatTextview = leftChatTextview;
    this.rightChatLayout = rightChatLayout;
    this.rightChatTextview = rightChatTextview;
    this.timestampReceiver = timestampReceiver;
    this.timestampSender = timestampSender;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // while leaving the attach decision to the next step.
    View root = inflater.inflate(R.layout.row_chat_message, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException. The root is added before bind runs, so it stays attached even if bind
    // then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowChatMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first absent
    // view. For example, if left_chat_layout is found but left_chat_textview is not, the error
    // names left_chat_textview and the four later lookups never run.
    missingId: {
      id = R.id.left_chat_layout;
      LinearLayout leftChatLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftChatLayout == null) {
        break missingId;
      }

      id = R.id.left_chat_textview;
      TextView leftChatTextview = ViewBindings.findChildViewById(rootView, id);
      if (leftChatTextview == null) {
        break missingId;
      }

      id = R.id.right_chat_layout;
      LinearLayout rightChatLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightChatLayout == null) {
        break missingId;
      }

      id = R.id.right_chat_textview;
      TextView rightChatTextview = ViewBindings.findChildViewById(rootView, id);
      if (rightChatTextview == null) {
        break missingId;
      }

      id = R.id.timestamp_receiver;
      TextView timestampReceiver = ViewBindings.findChildViewById(rootView, id);
      if (timestampReceiver == null) {
        break missingId;
      }

      id = R.id.timestamp_sender;
      TextView timestampSender = ViewBindings.findChildViewById(rootView, id);
      if (timestampSender == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root of any type other than RelativeLayout
      // throws ClassCastException here.
      return new RowChatMessageBinding((RelativeLayout) rootView, leftChatLayout, leftChatTextview,
          rightChatLayout, rightChatTextview, timestampReceiver, timestampSender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
