// Stand-in for the carrier one-key login SDK (the carriers' number gateway can't be had here): it
// answers as the service does for a phone with no signed-in mobile number. The environment check
// fails, and every token request fails with CODE_NO_NUMBER, delivered later on the main thread.
package com.carrier.onekeylogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OneKeyLoginService {
    public static final String CODE_NO_NUMBER = "NO_NUMBER";
    /** The sign-in page the token request shows: a dialog, a full page, or the registration page. */
    public static final int PAGE_DIALOG = 0;
    public static final int PAGE_FULL = 1;
    public static final int PAGE_REGISTER = 2;

    private final Handler main = new Handler(Looper.getMainLooper());

    public OneKeyLoginService(Context context) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginToken(int page, TokenListener listener) {
        main.post(() -> listener.onTokenFailed(CODE_NO_NUMBER, "no mobile number is signed in on this phone"));
    }

    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed(String code, String message);
    }
}
