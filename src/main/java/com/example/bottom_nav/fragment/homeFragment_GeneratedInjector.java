/*
 * Declares the method Hilt calls to inject dependencies into a homeFragment.
 */
package com.example.bottom_nav.fragment;

public interface homeFragment_GeneratedInjector {
  void injecthomeFragment(homeFragment homeFragment);
}
