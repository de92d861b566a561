/*
 * Binds the row_recent_comment_preview layout, checking seven IDs that RowRecentCommentBinding
 * also checks, but none of its like, comment, share, photo or user name views. inflate creates the
 * tree and passes its root to bind; bind finds each of the seven children in turn and throws
 * naming the first one absent. It builds the instance only after every lookup succeeds.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

public final class RowRecentCommentPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Plain View type, so any kind of view under the divider ID is accepted without a type check.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout myLinearLayout;

  @NonNull
  public final LinearLayout myLinearLayout3;

  @NonNull
  public final TextView postBody;

  @NonNull
  public final ImageButton postMenuOptions;

  @NonNull
  public final TextView postTimestamp;

  @NonNull
  public final ProgressBar recentPostProgressBar;

  /**
   * Seven child views plus the root, taken positionally; bind's call must keep this order so each
   * field receives the view its name refers to.
   */
  private RowRecentCommentPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull View divider, @NonNull LinearLayout myLinearLayout,
      @NonNull LinearLayout myLinearLayout3, @NonNull TextView postBody,
      @NonNull ImageButton postMenuOptions, @NonNull TextView postTimestamp,
      @NonNull ProgressBar recentPostProgressBar) {
    this.rootView = rootView;
    this.divider = divider;
    this.myLinearLayout = myLinearLayout;
    this.myLinearLayout3 = myLinearLayout3;
    this.postBody = postBody;
    this.postMenuOptions = postMenuOptions;
    this.postTimestamp = postTimestamp;
    this.recentPostProgressBar = recentPostProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRecentCommentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecentCommentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Reuses attachToRoot false so the inflater takes layout params from parent but leaves adding
    // the root to the explicit branch below.
    View root = inflater.inflate(R.layout.row_recent_comment_preview, parent, false);
    // Requires a non-null parent when true; the root is attached before bind, so a bind failure
    // leaves an attached but unbound view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecentCommentPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID being searched for, so on a break it names the absent view. For
    // example, if divider and my_linear_layout are found but my_linear_layout3 is absent, the
    // message names my_linear_layout3 and post_body onward are not searched.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.my_linear_layout;
      LinearLayout myLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (myLinearLayout == null) {
        break missingId;
      }

      id = R.id.my_linear_layout3;
      LinearLayout myLinearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (myLinearLayout3 == null) {
        break missingId;
      }

      id = R.id.post_body;
      TextView postBody = ViewBindings.findChildViewById(rootView, id);
      if (postBody == null) {
        break missingId;
      }

      id = R.id.post_menu_options;
      ImageButton postMenuOptions = ViewBindings.findChildViewById(rootView, id);
      if (postMenuOptions == null) {
        break missingId;
      }

      id = R.id.post_timestamp;
      TextView postTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (postTimestamp == null) {
        break missingId;
      }

      id = R.id.recent_post_progressBar;
      ProgressBar recentPostProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (recentPostProgressBar == null) {
        break missingId;
      }

      // Runs only after all seven lookups return non-null; the cast still fails with
      // ClassCastException if the root is not a RelativeLayout.
      return new RowRecentCommentPreviewBinding((RelativeLayout) rootView, divider, myLinearLayout,
          myLinearLayout3, postBody, postMenuOptions, postTimestamp, recentPostProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
