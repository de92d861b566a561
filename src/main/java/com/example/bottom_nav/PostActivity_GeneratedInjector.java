/*
 * Declares one method, taking a PostActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface PostActivity_GeneratedInjector {
  void injectPostActivity(PostActivity postActivity);
}
