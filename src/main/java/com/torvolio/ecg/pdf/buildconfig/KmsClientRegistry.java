package com.torvolio.ecg.pdf.buildconfig;

import com.google.crypto.tink.KmsClient;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of {@link KmsClient} instances.
 */
public final class KmsClientRegistry {

  /**
   * Copy-on-write lets lookups iterate while other threads register clients, without any locking.
   */
  private static final CopyOnWriteArrayList<KmsClient> registeredClients =
      new CopyOnWriteArrayList<>();

  /**
   * Holds the ServiceLoader results after the first getClient call. It is only touched inside that
   * synchronized method.
   */
  private static List<KmsClient> clients = null;

  /** Registers a {@code KmsClient}. */
  public static void registerClient(KmsClient client) {
    registeredClients.add(client);
  }

  /** Returns the first registered {@code KmsClient} that supports {@code uri}. */
  public static KmsClient getRegisteredClient(String uri)
      throws GeneralSecurityException {
    // The first match in registration order wins, so an earlier client shadows later ones for the
    // same uri.
    for (KmsClient client : registeredClients) {
      if (client.doesSupport(uri)) {
        return client;
      }
    }
    throw new GeneralSecurityException("No KMS client does support: " + uri);
  }
  
  /** 
   * Returns the first {@code KmsClient} instance from ServiceLoader that supports {@code uri}.
   */
  public static synchronized KmsClient getClient(String uri)
      throws GeneralSecurityException {
    // Loaded only once. Providers that become available later are never seen.
    if (KmsClientRegistry.clients == null) {
      KmsClientRegistry.clients = loadClients();
    }
    for (KmsClient client : KmsClientRegistry.clients) {
      if (client.doesSupport(uri)) {
        return client;
      }
    }
    throw new GeneralSecurityException("No KMS client does support: " + uri);
  }

  private static List<KmsClient> loadClients() {
    List<KmsClient> clients = new ArrayList<>();
    for (KmsClient kmsClient : ServiceLoader.load(KmsClient.class)) {
      clients.add(kmsClient);
    }
    // Unmodifiable, so callers cannot change the cached list.
    return Collections.unmodifiableList(clients);
  }

  private KmsClientRegistry() {}

  /**
   * Clears the registered {@code KmsClient}s in the registry.
   */
  static void clearRegisteredClients() {
    // Clears only the explicit registrations. The ServiceLoader cache used by getClient is kept.
    registeredClients.clear();
  }
}
