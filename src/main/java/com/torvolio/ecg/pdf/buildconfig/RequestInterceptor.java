package com.torvolio.ecg.pdf.buildconfig;

/**
 * Interface to intercept requests before they are issued.
 */

public interface RequestInterceptor {
    /**
     * Intercept request before it is issued.
     *
     * @param request
     *         the request.
     */
    Request interceptRequest(Request request);

    /**
     * @param request
     *         the request.
     * @param service
     *         service name.
     * @param regionName
     *         region name.
     * @return true if the request should be intercepted.
     */
    boolean shouldIntercept(Request request, String service, String regionName);

    boolean cancel();
}
