/*
 * Declares one method, taking a ProfileActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface ProfileActivity_GeneratedInjector {
  void injectProfileActivity(ProfileActivity profileActivity);
}
