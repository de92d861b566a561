/*
 * Declares the method Hilt calls to inject dependencies into a profileFragment.
 */
package com.example.bottom_nav.fragment;

public interface profileFragment_GeneratedInjector {
  void injectprofileFragment(profileFragment profileFragment);
}
