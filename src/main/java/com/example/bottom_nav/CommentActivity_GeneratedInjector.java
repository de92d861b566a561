/*
 * Declares one method, taking a CommentActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface CommentActivity_GeneratedInjector {
  void injectCommentActivity(CommentActivity commentActivity);
}
