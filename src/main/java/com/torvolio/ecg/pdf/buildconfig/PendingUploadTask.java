package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the cached or pending payloads until none is left or posting fails.
 * */
public class PendingUploadTask implements Runnable {

    public static final String TAG = "a";

    public Context context;
    public String appId;
    public String deviceId;
    public String token;

    // Request variables
    public ResultCallback listener;
    public String username;
    public String password;

    // Reporting
    public String cacheKey;

    public boolean finished = false;

    /**
     * cacheKey is built once from appId, deviceId and token, so every store read and write in this
     * task uses the same slot.
     */
    public PendingUploadTask(Context context, @NonNull String appId, @NonNull String deviceId, @NonNull String token,
                             ResultCallback listener,
                             String username,
                             String password) {
        this.context = context;
        this.appId = appId;
        this.deviceId = deviceId;
        this.token = token;

        this.listener = listener;

        this.username = username;
        this.password = password;

        this.cacheKey = ReportStore.buildCacheKey(appId, deviceId, token);
    }

    /**
     * A delivered payload is marked sent and the listener notified, whether it was cached or
     * pending.
     */
    public final void handleResult(ReportPayload payload) {
        // Mark as sent
        ReportStore.markSent(this.context, this.cacheKey, payload.signature);

        if (this.listener != null)
            this.listener.onSuccess();

        // Check for pending cache
        if (null != ReportStore.loadCachedBody(this.context, cacheKey)) {
            this.finished = true;
        }
    }

    @Override
    public void run() {
        // Each pass handles one payload. A cached body takes precedence over a pending one.
        do {
            // Pick the pending report, if any
            ReportPayload payload = null;

            // Check for pending cache
            final String cachedBody = ReportStore.loadCachedBody(this.context, cacheKey);
            if (null != cachedBody) {
                final String signature = ReportStore.loadCachedSignature(this.context, cacheKey, cachedBody);
                // The third argument marks the payload as cached. The failure branch below depends
                // on it.
                payload = new ReportPayload(cachedBody, signature, true);
            } else {
                // Check for pending report
                final String pendingBody = ReportStore.loadPendingBody(this.context, cacheKey);
                if (null != pendingBody) {
                    final String signature = ReportStore.loadPendingSignature(this.context, cacheKey, pendingBody);
                    payload = new ReportPayload(pendingBody, signature, false);
                }
            }

            // If nothing picked up, stop immediately
            if (null == payload) {
                break;
            }

            // Try up to 3 times the same payload
            boolean success = false;
            int responseCode = 0;
            // The same payload gets up to three attempts. Only an IOException or a status other
            // than 200 leads to another attempt.
            for (int i = 0; i < 3; i++) {
                HttpURLConnection conn = null;
                PrintStream os = null;
                OutputStream wr = null;
                InputStream in = null;

                BufferedReader inp = null;
                InputStreamReader inr = null;

                try {
                    // Connection
                    URL url = new URL(UrlBuilder.buildUrl(context, appId, deviceId, token));
                    conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 30000 ms, which is 30 s.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // Headers data
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The Basic header is sent only when both username and password are non-null.
                    // For example, "user" and "pw" become "user:pw" before encoding.
                    if (this.username != null && this.password != null) {
                        String authentication = this.username + ":" + this.password;
                        conn.setRequestProperty("Authorization", String.format("Basic %s",
                                UrlBuilder.encodeCredentials(authentication)));
                    }

                    // Post data
                    wr = conn.getOutputStream();
                    os = new PrintStream(wr);
                    // Send data
                    os.print(payload.body);

                    // Close streams
                    os.close();
                    // The body must be fully written and the stream closed before the response is
                    // read.
                    wr.close();

                    // Begin read response
                    conn.connect();
                    // responseCode keeps the last status received and is passed to onError on
                    // failure. It stays 0 if no response arrived.
                    responseCode = conn.getResponseCode();
                    in = conn.getInputStream();
                    inr = new InputStreamReader(in, "UTF-8");
                    inp = new BufferedReader(inr);

                    // The response body is read and discarded. Only the status code decides the
                    // outcome.
                    String line;
                    // read all lines
                    while ((line = inp.readLine()) != null) {
                    }

                    // Close input reader
                    inp.close();
                    inr.close();
                    in.close();

                    // Report success on request
                    if (responseCode == 200) {
                        // Only exactly 200 counts as sent. Any other status, including other 2xx
                        // codes, falls through to another attempt.
                        success = true;

                        // Process the results
                        handleResult(payload);

                        break;
                    }
                } catch (MalformedURLException e) {
                    // A bad URL, protocol or encoding will not change on retry, so finished also
                    // stops the outer loop.
                    Log.e(TAG, "[run] MalformedURLException");
                    finished = true;
                    // Stop retrying
                    break;
                } catch (ProtocolException e) {
                    Log.e(TAG, "[run] ProtocolException");
                    finished = true;
                    // Stop retrying
                    break;
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "[run] UnsupportedEncodingException");
                    finished = true;
                    // Stop retrying
                    break;
                } catch (IOException e) {
                    // Falls through to the next attempt without setting finished.
                    Log.e(TAG, "[run] IOException");
                } finally {
                    // The finally block also runs after each break. It closes the streams again,
                    // even if the try block already closed them.
                    if (conn != null) {
                        conn.disconnect();
                    }

                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (wr != null) {
                            wr.close();
                        }
                        if (inp != null) {
                            inp.close();
                        }
                        if (inr != null) {
                            inr.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "[run][finally] IOException");
                        // A failure while closing ends the outer loop once this payload is done.
                        finished = true;
                    }

                    // On the first attempt only, unless it already succeeded, the body is parsed as
                    // JSON. A body that is not valid JSON goes to handleResult, counts as success and
                    // is never retried.
                    if (i == 0 && !success) {
                        try {
                            final JSONObject json = new JSONObject(payload.body);
                        } catch (JSONException e) {
                            Log.e(TAG, "[run] JSONException");

                            // Process the results
                            handleResult(payload);

                            success = true;

                            // Stop retrying
                            break;
                        }
                    }
                }
            }

            // If no attempt succeeded, report the failure
            if (!success) {
                // Only cached payloads are marked failed and reported to the listener. A failed
                // pending payload just ends the run.
                if (payload.success) {
                    // Mark as failed
                    ReportStore.markFailed(this.context, this.cacheKey, payload.signature);

                    // Notify the listener
                    if (this.listener != null)
                        this.listener.onError(responseCode);
                }

                // Flag as finished
                finished = true;
            }

            // Loop until finished
        } while (!this.finished);
    }

}
