package com.evdabex.ecg.record;

import com.torvolio.ecg.pdf.buildconfig.GeneratedBy;
import com.torvolio.ecg.pdf.buildconfig.Inject;
import com.torvolio.ecg.pdf.buildconfig.InjectedFieldSignature;
import com.torvolio.ecg.pdf.buildconfig.MembersInjector;
import com.torvolio.ecg.pdf.buildconfig.Provider;

import dagger.internal.QualifierMetadata;

/**
 * Members injector that fills NfcErrorFragment.appPreferences from the provider.
 */
@GeneratedBy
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
    // Calls the provider once per injection, so the fragment gets whatever instance the provider
    // hands out.
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  @Inject
  @InjectedFieldSignature("com.evdabex.ecg.record.NfcErrorFragment.appPreferences")
  public static void injectAppPreferences(NfcErrorFragment instance, Object appPreferences) {
    instance.appPreferences = (AppPreferences) appPreferences;
  }
}
