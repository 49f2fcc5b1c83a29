/*
 * Sets the androidInjector field of a DaggerDialogFragment from an injection provider.
 * injectMembers asks the provider for a DispatchingAndroidInjector on every call and passes it to
 * the static injectAndroidInjector, which writes the field directly. create is a factory that
 * wraps the constructor.
 */
package com.torvolio.ecg.pdf.buildconfig;

import dagger.android.DispatchingAndroidInjector;

@GeneratedBy
public final class DialogFragmentMembersInjector
    implements MembersInjector<DaggerDialogFragment> {

    private final InjectionProvider<DispatchingAndroidInjector<Object>> injectorProvider;

    public DialogFragmentMembersInjector(
        InjectionProvider<DispatchingAndroidInjector<Object>> injectorProvider) {
        this.injectorProvider = injectorProvider;
    }

    public static MembersInjector<DaggerDialogFragment> create(
        InjectionProvider<DispatchingAndroidInjector<Object>> injectorProvider) {
        return new DialogFragmentMembersInjector(injectorProvider);
    }

    @InjectedFieldSignature("dagger.android.DaggerDialogFragment.androidInjector")
    public static void injectAndroidInjector(DaggerDialogFragment instance,
        DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }

    @Override
    public void injectMembers(DaggerDialogFragment instance) {
        injectAndroidInjector(instance, injectorProvider.get());
    }
}
