package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.carrier.onekeylogin.OneKeyLoginService;

/**
 * Signs in with the phone's mobile number through the carrier's one-key login: the environment
 * check, and a token request from the login dialog, the full login page or the registration page.
 */
public class OneKeyLoginHelper {
    private final OneKeyLoginService service;

    public OneKeyLoginHelper(Context context) {
        service = new OneKeyLoginService(context);
    }

    public boolean isEnvAvailable() {
        return service.checkEnvAvailable();
    }

    public void startLogin(PhoneAuthCallback callback) {
        requestToken(OneKeyLoginService.PAGE_DIALOG, callback);
    }

    public void startLoginFullPage(PhoneAuthCallback callback) {
        requestToken(OneKeyLoginService.PAGE_FULL, callback);
    }

    public void startRegister(PhoneAuthCallback callback) {
        requestToken(OneKeyLoginService.PAGE_REGISTER, callback);
    }

    private void requestToken(int page, PhoneAuthCallback callback) {
        service.getLoginToken(page, new OneKeyLoginService.TokenListener() {
            @Override
            public void onTokenSuccess(String token) {
                callback.onResult("200", "", token);
            }

            @Override
            public void onTokenFailed(String code, String message) {
                callback.onResult(code, message, "");
            }
        });
    }
}
