/*
 * Supplies OtherProfileViewModel objects to Dagger: get builds a new one on each call, while
 * create returns one shared factory.
 */
package com.example.bottom_nav.viewModels;

import dagger.internal.Factory;

public final class OtherProfileViewModel_Factory implements Factory<OtherProfileViewModel> {
  @Override
  public OtherProfileViewModel get() {
    return newInstance();
  }

  public static OtherProfileViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OtherProfileViewModel newInstance() {
    return new OtherProfileViewModel();
  }

  /**
   * INSTANCE is built only when create first loads this holder.
   */
  private static final class InstanceHolder {
    private static final OtherProfileViewModel_Factory INSTANCE = new OtherProfileViewModel_Factory();
  }
}
