/*
 * Binds the row_recent_comment layout, which holds sixteen named child views: four ImageButtons,
 * text views for body, timestamp, like count, user name and a second body view, an ImageView, two
 * ProgressBars, two LinearLayouts and a divider. inflate creates the tree and hands the root to
 * bind; bind searches for each child in a fixed order, stops at the first one it cannot find and
 * throws with that ID's name. Only when all sixteen are found is the private constructor called,
 * so a returned binding always holds non-null views that remain fixed for its lifetime.
 */
package com.example.bottom_nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.bottom_nav.R;

public final class RowRecentCommentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton commentIcon;

  /**
   * Declared as a plain View, so bind accepts any view type under this ID; the typed fields below
   * instead throw ClassCastException when the view found has a different type.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView hiddenPostTextView;

  @NonNull
  public final ImageButton likeIcon;

  @NonNull
  public final ProgressBar likeProgressBar;

  @NonNull
  public final LinearLayout myLinearLayout;

  @NonNull
  public final LinearLayout myLinearLayout3;

  @NonNull
  public final TextView postBody;

  @NonNull
  public final TextView postLikeCount;

  @NonNull
  public final ImageButton postMenuOptions;

  @NonNull
  public final ImageView postPhoto;

  @NonNull
  public final TextView postTimestamp;

  @NonNull
  public final ProgressBar recentPostProgressBar;

  @NonNull
  public final ImageButton shareIcon;

  @NonNull
  public final TextView userNameText;

  /**
   * All sixteen child views are positional, and four of them are ImageButtons and five are
   * TextViews. Swapping two arguments of the same type in bind's call would still compile but
   * would silently attach the wrong view to a field.
   */
  private RowRecentCommentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton commentIcon, @NonNull View divider,
      @NonNull TextView hiddenPostTextView, @NonNull ImageButton likeIcon,
      @NonNull ProgressBar likeProgressBar, @NonNull LinearLayout myLinearLayout,
      @NonNull LinearLayout myLinearLayout3, @NonNull TextView postBody,
      @NonNull TextView postLikeCount, @NonNull ImageButton postMenuOptions,
      @NonNull ImageView postPhoto, @NonNull TextView postTimestamp,
      @NonNull ProgressBar recentPostProgressBar, @NonNull ImageButton shareIcon,
      @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.commentIcon = commentIcon;
    this.divider = divider;
    this.hiddenPostTextView = hiddenPostTextView;
    this.likeIcon = likeIcon;
    this.likeProgressBar = likeProgressBar;
    this.myLinearLayout = myLinearLayout;
    this.myLinearLayout3 = myLinearLayout3;
    this.postBody = postBody;
    this.postLikeCount = postLikeCount;
    this.postMenuOptions = postMenuOptions;
    this.postPhoto = postPhoto;
    this.postTimestamp = postTimestamp;
    this.recentPostProgressBar = recentPostProgressBar;
    this.shareIcon = shareIcon;
    this.userNameText = userNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRecentCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent only for layout params, then attached explicitly below.
    View root = inflater.inflate(R.layout.row_recent_comment, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException at addView, before
    // any child lookup is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecentCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Sixteen lookups run in the order written, each first recording its ID in id. If, say, the
    // first eleven are found but post_timestamp is absent, the break leaves id holding
    // post_timestamp, the remaining four lookups are skipped, and the thrown message names
    // post_timestamp.
    missingId: {
      id = R.id.comment_icon;
      ImageButton commentIcon = ViewBindings.findChildViewById(rootView, id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.hidden_post_text_view;
      TextView hiddenPostTextView = ViewBindings.findChildViewById(rootView, id);
      if (hiddenPostTextView == null) {
        break missingId;
      }

      id = R.id.like_icon;
      ImageButton likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.like_progressBar;
      ProgressBar likeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (likeProgressBar == null) {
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

      id = R.id.post_like_count;
      TextView postLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (postLikeCount == null) {
        break missingId;
      }

      id = R.id.post_menu_options;
      ImageButton postMenuOptions = ViewBindings.findChildViewById(rootView, id);
      if (postMenuOptions == null) {
        break missingId;
      }

      id = R.id.post_photo;
      ImageView postPhoto = ViewBindings.findChildViewById(rootView, id);
      if (postPhoto == null) {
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

      id = R.id.share_icon;
      ImageButton shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      // The root cast is the last check. A layout whose top-level view is not a RelativeLayout
      // passes every lookup and then fails here with ClassCastException.
      return new RowRecentCommentBinding((RelativeLayout) rootView, commentIcon, divider,
          hiddenPostTextView, likeIcon, likeProgressBar, myLinearLayout, myLinearLayout3, postBody,
          postLikeCount, postMenuOptions, postPhoto, postTimestamp, recentPostProgressBar,
          shareIcon, userNameText);
    }
    // The local String shares its name with the block label; Java keeps labels and variables in
    // separate namespaces, so the two do not clash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
