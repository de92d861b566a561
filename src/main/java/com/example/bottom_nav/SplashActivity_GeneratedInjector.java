/*
 * Declares one method, taking a SplashActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
