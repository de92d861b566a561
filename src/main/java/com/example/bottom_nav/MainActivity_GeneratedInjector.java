/*
 * Declares one method, taking a MainActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
