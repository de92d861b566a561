/*
 * Declares one method, taking a SearchUserActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface SearchUserActivity_GeneratedInjector {
  void injectSearchUserActivity(SearchUserActivity searchUserActivity);
}
