/*
 * Registers ProfileViewModel with Dagger under its fully qualified class name. BindsModule adds it
 * to a string-keyed ViewModel map, and KeyModule adds that name to a string set.
 */
package com.example.bottom_nav.viewModels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.example.bottom_nav.viewModels.ProfileViewModel")
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns the same literal that BindsModule uses as the map key.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.example.bottom_nav.viewModels.ProfileViewModel";
    }
  }
}
