/*
 * Declares the method Hilt calls to inject dependencies into a chatFragment.
 */
package com.example.bottom_nav.fragment;

public interface chatFragment_GeneratedInjector {
  void injectchatFragment(chatFragment chatFragment);
}
