/*
 * Members injector that, on each injectMembers call, takes a DispatchingAndroidInjector from the
 * stored provider and assigns it to the activity's androidInjector field; create and the
 * constructor only store the provider.
 */
package com.torvolio.ecg.pdf.buildconfig;

import dagger.android.DispatchingAndroidInjector;

@GeneratedBy
public final class DaggerActivityMembersInjector implements MembersInjector<DaggerActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> injectorProvider;

  public DaggerActivityMembersInjector(Provider<DispatchingAndroidInjector<Object>> injectorProvider) {
    this.injectorProvider = injectorProvider;
  }

  public static MembersInjector<DaggerActivity> create(
      Provider<DispatchingAndroidInjector<Object>> injectorProvider) {
    return new DaggerActivityMembersInjector(injectorProvider);
  }

  @Override
  public void injectMembers(DaggerActivity instance) {
    // The provider is asked again on every call, so whether instances share one injector depends
    // on how that provider is scoped.
    injectAndroidInjector(instance, injectorProvider.get());
  }

  @FieldSignature("dagger.android.DaggerActivity.androidInjector")
  public static void injectAndroidInjector(
      DaggerActivity instance, DispatchingAndroidInjector<Object> androidInjector) {
    // Static, so it can be called without an injector instance; it only assigns and does not check
    // for null.
    instance.androidInjector = androidInjector;
  }
}
