/*
 * Registers OtherProfileViewModel with Dagger by its fully qualified class name. It binds the view
 * model into a string-keyed ViewModel map and adds the same name to a string set.
 */
package com.example.bottom_nav.viewModels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OtherProfileViewModel_HiltModules {
  private OtherProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key here equals the literal KeyModule.provide returns, so both contributions name one
     * class.
     */
    @Binds
    @IntoMap
    @StringKey("com.example.bottom_nav.viewModels.OtherProfileViewModel")
    public abstract ViewModel binds(OtherProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.example.bottom_nav.viewModels.OtherProfileViewModel";
    }
  }
}
