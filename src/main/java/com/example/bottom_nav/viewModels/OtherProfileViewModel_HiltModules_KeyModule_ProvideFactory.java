/*
 * Wraps KeyModule.provide as a Dagger Factory of String, so the OtherProfileViewModel name can
 * join the string set; create hands out one shared factory instance.
 */
package com.example.bottom_nav.viewModels;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OtherProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OtherProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws if the provides method returns null, because this binding is
   * not nullable.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OtherProfileViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final OtherProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OtherProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
