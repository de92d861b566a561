/*
 * Wraps a row_recent_chat view tree in typed fields for three text views, an ImageView and a
 * ProgressBar. inflate creates the tree and hands its root to bind, which finds each child by ID
 * in a fixed order and constructs the binding only when all five are present; otherwise it throws
 * and names the first absent ID. getRoot returns the same RelativeLayout that bind received.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

public final class RowRecentChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lastMessageText;

  @NonNull
  public final TextView lastMessageTimeText;

  /**
   * Typed as ImageView; if the view carrying this ID is of another type, the assignment in bind
   * throws ClassCastException rather than a NullPointerException.
   */
  @NonNull
  public final ImageView messageSeenNotification;

  @NonNull
  public final ProgressBar recentChatProgressBar;

  @NonNull
  public final TextView userNameText;

  /**
   * Arguments are positional and three share the TextView type, so bind must pass them in exactly
   * this order or fields get the wrong views without any compile error.
   */
  private RowRecentChatBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lastMessageText, @NonNull TextView lastMessageTimeText,
      @NonNull ImageView messageSeenNotification, @NonNull ProgressBar recentChatProgressBar,
      @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.lastMessageText = lastMessageText;
    this.lastMessageTimeText = lastMessageTimeText;
    this.messageSeenNotification = messageSeenNotification;
    this.recentChatProgressBar = recentChatProgressBar;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRecentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets parent-based layout params; a
    // null parent, as the one-argument overload passes, yields a root with none.
    View root = inflater.inflate(R.layout.row_recent_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecentChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order decides which ID the error reports. With last_message_text and
    // last_message_time_text present but message_seen_notification absent, id holds
    // message_seen_notification when the break jumps to the throw.
    missingId: {
      id = R.id.last_message_text;
      TextView lastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageText == null) {
        break missingId;
      }

      id = R.id.last_message_time_text;
      TextView lastMessageTimeText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageTimeText == null) {
        break missingId;
      }

      id = R.id.message_seen_notification;
      ImageView messageSeenNotification = ViewBindings.findChildViewById(rootView, id);
      if (messageSeenNotification == null) {
        break missingId;
      }

      id = R.id.recent_chat_progressBar;
      ProgressBar recentChatProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (recentChatProgressBar == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      return new RowRecentChatBinding((RelativeLayout) rootView, lastMessageText,
          lastMessageTimeText, messageSeenNotification, recentChatProgressBar, userNameText);
    }
    // getResourceName turns the stored integer ID back into a readable resource name so the error
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
