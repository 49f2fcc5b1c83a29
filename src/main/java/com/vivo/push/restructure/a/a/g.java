package com.vivo.push.restructure.a.a;

import android.os.SystemClock;

/**
 * Pass-through step of the request chain: a(Object) does no work and returns 0. b() reports, via
 * a(long), how long after the request's d() timestamp this step was created.
 */
final class g extends a_2 {
    //节点创建时距请求时间戳的耗时
    private long b = 0;

    public g(com.vivo.push.restructure.a.a_2 request, j nextContext) {
        super("IPCNode", request, nextContext);
        long currentTime = SystemClock.elapsedRealtime();
        long execTime = request.d();

        // The gap stays 0 when the timestamp is not positive or not earlier than now; for example
        // 5000 against a current 5300 gives 300.
        if (execTime > 0 && currentTime > execTime) {
            b = currentTime - execTime;
        }
    }

    @Override
    public final synchronized String b() {
        a(b);
        return super.b();
    }

    @Override
    protected final int a(Object object) {
        com.vivo.push.restructure.a.a_2 request = (com.vivo.push.restructure.a.a_2) object;
        return 0;
    }
}
