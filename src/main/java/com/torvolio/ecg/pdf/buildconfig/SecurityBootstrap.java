package com.torvolio.ecg.pdf.buildconfig;

import java.security.GeneralSecurityException;

public final class SecurityBootstrap {

    /**
     * Set when the class initializes, so touching configVersion constructs a KeyManager.
     */
    public static final String configVersion = new KeyManager().getKeyType();

	/**
	 * Registers the key manager and the primitive wrapper.
	 */
	public static void initialize() throws GeneralSecurityException {
		// A GeneralSecurityException from either registration propagates to the caller.
		KeyManager.register(true);
		PrimitiveWrapper.register();
	}

	private SecurityBootstrap() {}
}
