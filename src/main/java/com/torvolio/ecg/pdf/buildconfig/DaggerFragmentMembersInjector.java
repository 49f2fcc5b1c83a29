/*
 * Fills the androidInjector field of a DaggerFragment from a provider. injectMembers fetches a
 * DispatchingAndroidInjector from the provider and assigns it through the static
 * injectAndroidInjector. That method can also be called directly when an injector is already at
 * hand.
 */
package com.torvolio.ecg.pdf.buildconfig;

import dagger.android.DispatchingAndroidInjector;

@GeneratedBy
public final class DaggerFragmentMembersInjector implements MembersInjector<DaggerFragment> {
    private final InjectionProvider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

    public DaggerFragmentMembersInjector(InjectionProvider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
        this.androidInjectorProvider = androidInjectorProvider;
    }

    public static MembersInjector<DaggerFragment> create(InjectionProvider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
        return new DaggerFragmentMembersInjector(androidInjectorProvider);
    }

    @InjectedFieldSignature("dagger.android.DaggerFragment.androidInjector")
    public static void injectAndroidInjector(DaggerFragment instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }

    @Override
    public void injectMembers(DaggerFragment instance) {
        // The provider is queried on each injection, so whether fragments share one injector is up
        // to the provider.
        injectAndroidInjector(instance, this.androidInjectorProvider.get());
    }
}
