/*
 * Relays WebViewClient callbacks into the generated GeneratedAndroidWebView.a0 base class. Each
 * public callback method follows the same order. It calls d.a with the WebView and a no-op reply,
 * then gets the WebView's identifier from c.h and the client's identifier through I. It finally
 * calls one inherited method (h, q, r, s, t, u or v) with both identifiers, the event arguments
 * and the caller's result. The static helpers E, F and G copy platform error and request objects
 * into the generated data classes.
 */
package io.flutter.plugins.webviewflutter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.webkit.WebResourceErrorCompat;

import com.torvolio.ecg.pdf.buildconfig.rm;

import java.util.HashMap;
import java.util.Objects;

public class z extends GeneratedAndroidWebView.a0 {
  private final rm b;
  private final n c;
  /**
   * Built in the constructor from the same messenger and instance manager; each callback calls its
   * a before any identifier lookup.
   */
  private final b0 d;

  public z(
      @NonNull rm binaryMessenger, @NonNull n instanceManager) {
    super(binaryMessenger);
    this.b = binaryMessenger;
    this.c = instanceManager;
    d = new b0(binaryMessenger, instanceManager);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  static GeneratedAndroidWebView.w E(
          WebResourceError webResourceError) {
    // Widens the int error code to long and converts the CharSequence description with toString,
    // so a code of -2 is stored as -2L.
    GeneratedAndroidWebView.w resourceErrorData =
            new GeneratedAndroidWebView.w.a_2()
                    .c((long) webResourceError.getErrorCode())
                    .b(webResourceError.getDescription().toString())
                    .a();
    return resourceErrorData;
  }

  @SuppressLint("RequiresFeature")
  static GeneratedAndroidWebView.w F(
          WebResourceErrorCompat webResourceErrorCompat) {
    // Same conversion as E, but from the androidx compat error; unlike E it has no RequiresApi
    // restriction.
    GeneratedAndroidWebView.w resourceErrorData =
            new GeneratedAndroidWebView.w.a_2()
                    .c((long) webResourceErrorCompat.getErrorCode())
                    .b(webResourceErrorCompat.getDescription().toString())
                    .a();
    return resourceErrorData;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  static GeneratedAndroidWebView.x G(
          WebResourceRequest request) {
    // When getRequestHeaders returns null, an empty HashMap is used instead, so the built data
    // never carries null headers.
    GeneratedAndroidWebView.x.a_2 resourceRequestData =
            new GeneratedAndroidWebView.x.a_2()
                    .g(request.getUrl().toString())
                    .c(request.isForMainFrame())
                    .b(request.hasGesture())
                    .e(request.getMethod())
                    .f(
                            request.getRequestHeaders() != null
                                    ? request.getRequestHeaders()
                                    : new HashMap<>());
    resourceRequestData.d(request.isRedirect());
    return resourceRequestData.a();
  }

  /**
   * A WebView without an identifier fails through requireNonNull with NullPointerException; a
   * client without one fails here with IllegalStateException. The found Long is unboxed on return.
   */
  private long I(WebViewClient client) {
    Long identifier = c.h(client);
    if (identifier == null) {
      throw new IllegalStateException("Could not find identifier for WebViewClient.");
    }
    return identifier;
  }

  public void H(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull String url,
          boolean isLoading,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    // d.a runs before the lookup on the next lines. If the WebView then has no identifier,
    // requireNonNull throws and nothing reaches h.
    d.a(webView, z::J);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    h(I(pigeon_instance), instanceId, url, isLoading, result);
  }

  public void R(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull String url,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::K);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    q(I(pigeon_instance), instanceId, url, result);
  }

  public void S(@NonNull WebViewClient pigeon_instance, @NonNull WebView webView, @NonNull String url, @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::L);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    r(I(pigeon_instance), instanceId, url,  result);
  }

  public void T(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull Long errorCode,
          @NonNull String description,
          @NonNull String failingUrl,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::M);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    // The error arrives as separate code, description and URL values and is forwarded as given,
    // with no conversion through E or F.
    s(
            I(pigeon_instance),
            instanceId,
            errorCode,
            description,
            failingUrl,
            result);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  public void U(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull WebResourceRequest request,
          @NonNull WebResourceError error,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::N);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    // This method converts the platform error from API M onward through E, and V converts the
    // compat error through F. Both end in t with the request converted by G.
    t(
            I(pigeon_instance),
            instanceId,
            G(request),
            E(error),
            result);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public void V(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull WebResourceRequest request,
          @NonNull WebResourceErrorCompat error,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(
            webView, z::O);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    t(
            I(pigeon_instance),
            instanceId,
            G(request),
            F(error),
            result);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public void W(
          @NonNull WebViewClient pigeon_instance,
          @NonNull WebView webView,
          @NonNull WebResourceRequest request,
          @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::P);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    // There is no error argument here, so only the request is converted before u is called.
    u(
            I(pigeon_instance),
            instanceId,
            G(request),
            result);
  }

  public void X(@NonNull WebViewClient pigeon_instance, @NonNull WebView webView, @NonNull String url, @NonNull GeneratedAndroidWebView.a0.a_2<Void> result) {
    d.a(webView, z::Q);

    Long instanceId = c.h(webView);
    Objects.requireNonNull(instanceId);

    v(I(pigeon_instance), instanceId, url, result);
  }

  // Replies to registering the web view are not used.
  private static void J(Void r) {}

  /**
   * K to Q are the same empty replies; each is handed to d.a by exactly one callback method, from
   * K in R through Q in X.
   */
  private static void K(Void r) {}

  private static void L(Void r) {}

  private static void M(Void r) {}

  private static void N(Void r) {}

  private static void O(Void r) {}

  private static void P(Void r) {}

  private static void Q(Void r) {}
}
