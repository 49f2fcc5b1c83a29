/*
 * Fills the appPreferences field of a MicPermissionErrorFragment from an AppPreferences provider,
 * in the form Dagger generates for field injection. create wraps the provider. Each injectMembers
 * call fetches a value from the provider and passes it to the static injectAppPreferences.
 */
package com.evdabex.ecg.record;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Inject;
import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("com.evdabex.common.di.ForApplication")
public final class MicPermissionErrorFragment_MembersInjector implements MembersInjector<MicPermissionErrorFragment> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public MicPermissionErrorFragment_MembersInjector(Provider<AppPreferences> appPreferencesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<MicPermissionErrorFragment> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new MicPermissionErrorFragment_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(MicPermissionErrorFragment instance) {
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  @Inject
  @InjectedFieldSignature("com.evdabex.ecg.record.MicPermissionErrorFragment.appPreferences")
  public static void injectAppPreferences(MicPermissionErrorFragment instance,
      Object appPreferences) {
    // The parameter is typed Object and cast here, so a value that is not an AppPreferences fails
    // with ClassCastException.
    instance.appPreferences = (AppPreferences) appPreferences;
  }
}
