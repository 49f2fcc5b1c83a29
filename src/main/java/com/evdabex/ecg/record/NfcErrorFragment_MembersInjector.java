/*
 * Fills the appPreferences field of an NfcErrorFragment from an AppPreferences provider, in the
 * form Dagger generates for field injection. create wraps the provider. Each injectMembers call
 * gets a value from it and hands it to the static injectAppPreferences.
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
public final class NfcErrorFragment_MembersInjector implements MembersInjector<NfcErrorFragment> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public NfcErrorFragment_MembersInjector(Provider<AppPreferences> appPreferencesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<NfcErrorFragment> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new NfcErrorFragment_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(NfcErrorFragment instance) {
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  @Inject
  @InjectedFieldSignature("com.evdabex.ecg.record.NfcErrorFragment.appPreferences")
  public static void injectAppPreferences(NfcErrorFragment instance, Object appPreferences) {
    // The value arrives as Object and is cast, so anything other than an AppPreferences throws
    // ClassCastException.
    instance.appPreferences = (AppPreferences) appPreferences;
  }
}
