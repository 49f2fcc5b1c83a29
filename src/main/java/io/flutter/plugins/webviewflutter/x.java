/*
 * Turns each identifier-keyed call of the GeneratedAndroidWebView.y interface into one Android
 * WebSettings setter or getter. Method d is the only place here that hands a WebSettings to the
 * instance manager. It takes an existing WebView from the manager, asks the a_2 proxy for that
 * WebView's settings and passes them to a.b with instanceId. Every other method asks a.i for the
 * object under its identifier, casts it to WebSettings and applies one value, so it succeeds only
 * when that identifier yields a WebSettings.
 */
package io.flutter.plugins.webviewflutter;

import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/** Applies values to {@link WebSettings} instances looked up by identifier. */
public class x implements GeneratedAndroidWebView.y {

  /**
   * Instance manager; every method reads from it through i, and d also writes to it through b.
   */
  private final n a;
  private final a_2 b;

  /** Retrieves {@link WebSettings} from a {@link WebView}. */
  public static class a_2 {

    /** Retrieves the {@link WebSettings} associated with a specified {@code webView}. */
    @NonNull
    public WebSettings a(@NonNull WebView webView) {
      return webView.getSettings();
    }
  }

  /**
   * Creates the settings handler.
   *
   * @param instanceManager holds the instances by identifier
   * @param webSettingsProxy retrieves {@link WebSettings} from a {@link WebView}
   */
  public x(
      @NonNull n instanceManager, @NonNull a_2 webSettingsProxy) {
    this.a = instanceManager;
    this.b = webSettingsProxy;
  }

  @Override
  public void A(@NonNull Long instanceId, @NonNull Boolean enabled) {
    // A null result makes requireNonNull throw NullPointerException, and an object of another type
    // makes the cast throw ClassCastException; every setter below shares both failures.
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setAllowFileAccess(enabled);
  }

  @Override
  public void H(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setJavaScriptEnabled(enabled);
  }

  @Override
  public void K(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setMediaPlaybackRequiresUserGesture(enabled);
  }

  @Override
  public void Q(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setSupportZoom(enabled);
  }

  @Override
  public void R(@NonNull Long instanceId, @Nullable String userAgentString) {
    // A null userAgentString is passed to setUserAgentString unchanged; no substitute value is
    // chosen here.
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setUserAgentString(userAgentString);
  }

  @Override
  public void U(@NonNull Long instanceId, @NonNull Boolean flag) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setJavaScriptCanOpenWindowsAutomatically(flag);
  }

  @Override
  public void c(@NonNull Long instanceId, @NonNull Boolean flag) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setDomStorageEnabled(flag);
  }

  @Override
  public void d(@NonNull Long instanceId, @NonNull Long webViewInstanceId) {
    // The WebView must already be available under webViewInstanceId; otherwise requireNonNull
    // below throws before anything reaches a.b.
    final WebView webViewInstance =
        (WebView) a.i(webViewInstanceId);
    final WebSettings webSettings =
        b.a(Objects.requireNonNull(webViewInstance));

    a.b(webSettings, instanceId);
  }

  @Override
  public void h(@NonNull Long instanceId, @NonNull Long textZoom) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    // Narrows the Long with intValue: a zoom of 100 passes unchanged, while a value outside the
    // int range keeps only its low 32 bits under Java narrowing.
    Objects.requireNonNull(instance).setTextZoom(textZoom.intValue());
  }

  @Override
  public void i(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setLoadWithOverviewMode(enabled);
  }

  @Override
  public void j(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setUseWideViewPort(enabled);
  }

  @Override
  public void n(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setBuiltInZoomControls(enabled);
  }

  @Override
  @NonNull
  public String o(@NonNull Long instanceId) {
    // Reads the value from the WebSettings object itself; this class keeps no copy of what R set.
    final WebSettings instance = (WebSettings) a.i(instanceId);
    return Objects.requireNonNull(instance).getUserAgentString();
  }
  
  @Override
  public void s(@NonNull Long instanceId, @NonNull Boolean enabled) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setDisplayZoomControls(enabled);
  }

  @Override
  public void y(@NonNull Long instanceId, @NonNull Boolean support) {
    final WebSettings instance = (WebSettings) a.i(instanceId);
    Objects.requireNonNull(instance).setSupportMultipleWindows(support);
  }
}
