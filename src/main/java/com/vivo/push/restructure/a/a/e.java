/*
 * Final dispatch step of the push request chain: it delivers a request's intent to a callback
 * object created by reflection. The callback class name comes from looking up the intent action,
 * and the class is built with its no-arg constructor. Requests with the g() flag go to another
 * handler and return 0. Requests with type 3 or 4 are first checked against a stored package name
 * or set of package names; a mismatch runs task f on an executor and returns 2810 or 2811.
 * Otherwise the status is whatever delivery returns, 2808 if it throws, or 2804 when no callback
 * could be created.
 */
package com.vivo.push.restructure.a.a;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.t;

/**
 * sdk内部消息分发
 */

final class e extends a_2 {

    /**
     * Any failure, such as an unknown class, a missing no-arg constructor, a type that is not a
     * PushMessageCallback, or a null request, is logged and gives null.
     */
    private static PushMessageCallback b(com.vivo.push.restructure.a.a_2 request) {
        PushMessageCallback pushMessageCallback = null;
        try {
            Context context = com.vivo.push.restructure.a_2.a().b();
            Intent intent = request.b();
            Class<?> cls = Class.forName(com.vivo.push.restructure.a_2.a().e().a(context,
                    intent.getAction()));
            pushMessageCallback = (PushMessageCallback) cls.getConstructor().newInstance();
        } catch (Exception e) {
            t.b("DispatchNode", "reflect e: ", e);
        }
        return pushMessageCallback;
    }

    @Override
    protected final int a(Object object) {
        return a((com.vivo.push.restructure.a.a_2) object);
    }

    public e(com.vivo.push.restructure.a.a_2 request, final j nextContext) {
        super("ClientDispatchNode", request, nextContext);
    }

    private int a(com.vivo.push.restructure.a.a_2 pushRequest) {
        PushMessageCallback callback = b(pushRequest);
        // This check comes first, so a null request, which makes b fail and return null, ends here
        // with 2804 before the null checks below.
        if (callback == null) {
            return 2804;
        }
        int status = 0;
        // Flagged requests are handed off and reported as 0 without the package checks or
        // delivery.
        if (pushRequest != null && pushRequest.g()) {
            com.vivo.push.restructure.request.d.a().a(pushRequest);
            return 0;
        }
        if (pushRequest != null) {
            int i = pushRequest.l();
            String pkg = pushRequest.m();
            if (i == 3) {
                String registeredPkg = com.vivo.push.m.a().i();
                // For type 3 the request package must equal a non-empty stored name; an empty
                // stored name always fails with 2810.
                if (TextUtils.isEmpty(registeredPkg) || !TextUtils.equals(registeredPkg, pkg)) {
                    status = 2810;
                } else {
                    status = 0;
                }
            } else if (i == 4) {
                com.vivo.push.m.a();
                // For type 4 the package must be contained in the collection from c(); otherwise
                // 2811.
                status = !com.vivo.push.m.c().contains(pkg) ? 2811 : 0;
            }
            if (status != 0) {
                // The mismatch follow-up runs on the executor, so the status is returned without
                // waiting for it.
                com.vivo.push.util.g.a().execute(new f(this, i, pkg));
                return status;
            }
        }

        // Stays 2808 when delivery throws; the exception is logged.
        int result = 2808;
        try {
            result = com.vivo.push.m.a().a(pushRequest.b(), callback);

        } catch (Exception e) {
            t.b("DispatchNode", "dispatch e: ", e);
        }
        return result;
    }
}
