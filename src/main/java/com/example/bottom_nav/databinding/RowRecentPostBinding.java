/*
 * Binds the row_recent_post layout, giving typed access to seventeen child views plus the
 * RelativeLayout root. Compared with RowRecentCommentBinding, it adds postCommentCount and a
 * CircleImageView profilePic, and it has myLinearLayout2 in place of myLinearLayout3. inflate
 * turns the layout into a view tree and passes its root to bind; bind looks up each child in a
 * fixed order and stops at the first absent ID, throwing an exception that names it. Only a full
 * set of matches reaches the private constructor, so every public field of a returned binding is
 * non-null and stays fixed.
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

import de.hdodenhof.circleimageview.CircleImageView;

public final class RowRecentPostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton commentIcon;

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
  public final LinearLayout myLinearLayout2;

  @NonNull
  public final TextView postBody;

  @NonNull
  public final TextView postCommentCount;

  @NonNull
  public final TextView postLikeCount;

  @NonNull
  public final ImageButton postMenuOptions;

  @NonNull
  public final ImageView postPhoto;

  @NonNull
  public final TextView postTimestamp;

  /**
   * Typed as CircleImageView from the de.hdodenhof circleimageview library, so the view under this
   * ID must be that class or a subclass; anything else makes the assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView profilePic;

  @NonNull
  public final ProgressBar recentPostProgressBar;

  @NonNull
  public final ImageButton shareIcon;

  @NonNull
  public final TextView userNameText;

  /**
   * Eighteen positional arguments, several sharing a type: four ImageButtons, six TextViews, two
   * ProgressBars and two LinearLayouts. bind must pass them in exactly this order, because a swap
   * between two arguments of the same type compiles and mislabels the views.
   */
  private RowRecentPostBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton commentIcon, @NonNull View divider,
      @NonNull TextView hiddenPostTextView, @NonNull ImageButton likeIcon,
      @NonNull ProgressBar likeProgressBar, @NonNull LinearLayout myLinearLayout,
      @NonNull LinearLayout myLinearLayout2, @NonNull TextView postBody,
      @NonNull TextView postCommentCount, @NonNull TextView postLikeCount,
      @NonNull ImageButton postMenuOptions, @NonNull ImageView postPhoto,
      @NonNull TextView postTimestamp, @NonNull CircleImageView profilePic,
      @NonNull ProgressBar recentPostProgressBar, @NonNull ImageButton shareIcon,
      @NonNull TextView userNameText) {
    this.rootView = rootView;
    this.commentIcon = commentIcon;
    this.divider = divider;
    this.hiddenPostTextView = hiddenPostTextView;
    this.likeIcon = likeIcon;
    this.likeProgressBar = likeProgressBar;
    this.myLinearLayout = myLinearLayout;
    this.myLinearLayout2 = myLinearLayout2;
    this.postBody = postBody;
    this.postCommentCount = postCommentCount;
    this.postLikeCount = postLikeCount;
    this.postMenuOptions = postMenuOptions;
    this.postPhoto = postPhoto;
    this.postTimestamp = postTimestamp;
    this.profilePic = profilePic;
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
  public static RowRecentPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecentPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is decided by attachToParent in the next
    // step.
    View root = inflater.inflate(R.layout.row_recent_post, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    // The add happens before bind, so the root stays in parent even if a lookup then fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecentPostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seventeen lookups run in the order written, each first storing its ID in id. If the first
    // thirteen succeed and profilePic is absent, the break leaves id equal to R.id.profilePic, the
    // last three lookups are skipped, and the error message names profilePic.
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

      id = R.id.my_linear_layout2;
      LinearLayout myLinearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (myLinearLayout2 == null) {
        break missingId;
      }

      id = R.id.post_body;
      TextView postBody = ViewBindings.findChildViewById(rootView, id);
      if (postBody == null) {
        break missingId;
      }

      id = R.id.post_comment_count;
      TextView postCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (postCommentCount == null) {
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

      // Unlike the other IDs here, this one is written in camel case, so the field and the ID
      // share the same spelling.
      id = R.id.profilePic;
      CircleImageView profilePic = ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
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

      // Reached only when all seventeen lookups are non-null; casting the root still throws
      // ClassCastException if the layout's top-level view is not a RelativeLayout.
      return new RowRecentPostBinding((RelativeLayout) rootView, commentIcon, divider,
          hiddenPostTextView, likeIcon, likeProgressBar, myLinearLayout, myLinearLayout2, postBody,
          postCommentCount, postLikeCount, postMenuOptions, postPhoto, postTimestamp, profilePic,
          recentPostProgressBar, shareIcon, userNameText);
    }
    // getResourceName converts the integer held in id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
