package com.evdabex.ecg.record;

import com.torvolio.ecg.pdf.buildconfig.GeneratedBy;
import com.torvolio.ecg.pdf.buildconfig.Inject;
import com.torvolio.ecg.pdf.buildconfig.InjectedFieldSignature;
import com.torvolio.ecg.pdf.buildconfig.MembersInjector;
import com.torvolio.ecg.pdf.buildconfig.Provider;

import dagger.internal.QualifierMetadata;

/**
 * Members injector that fills MicPermissionErrorFragment.appPreferences from the provider.
 */
@GeneratedBy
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
    // Calls the provider once per injection, so the fragment gets whatever instance the provider
    // hands out.
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  @Inject
  @InjectedFieldSignature("com.evdabex.ecg.record.MicPermissionErrorFragment.appPreferences")
  public static void injectAppPreferences(MicPermissionErrorFragment instance,
      Object appPreferences) {
    instance.appPreferences = (AppPreferences) appPreferences;
  }
}
