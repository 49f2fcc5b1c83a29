package io.flutter.plugins.webviewflutter;

import android.webkit.WebStorage;

import androidx.annotation.NonNull;

import java.util.Objects;

/** Gives access to {@link WebStorage} instances looked up by identifier. */
public class y implements GeneratedAndroidWebView.z {

  private final n a;
  private final a_2 b;

  /** Retrieves the {@link WebStorage} instance. */
  public static class a_2 {

    /** Returns the default {@link WebStorage} instance. */
    @NonNull
    public WebStorage a() {
      return WebStorage.getInstance();
    }
  }

  /**
   * Creates the storage handler.
   *
   * @param instanceManager holds the instances by identifier
   * @param webStorageProxy retrieves the {@link WebStorage} instance
   */
  public y(
      @NonNull n instanceManager, @NonNull a_2 webStorageProxy) {
    this.a = instanceManager;
    this.b = webStorageProxy;
  }

  /**
   * deleteAllData clears the storage that all web views in the process share, not the data of one
   * web view.
   */
  @Override
  public void g(@NonNull Long instanceId) {
    final WebStorage instance = (WebStorage) a.i(instanceId);
    Objects.requireNonNull(instance).deleteAllData();
  }

  /**
   * WebStorage.getInstance() returns the same singleton on every call, so whatever instanceId is
   * given, it is paired with that one object.
   */
  @Override
  public void b(@NonNull Long instanceId) {
    final WebStorage webStorage = b.a();
    a.b(webStorage, instanceId);
  }
}
