package com.torvolio.ecg.pdf.buildconfig;

import javax.inject.Provider;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * 单一实例提供者. 去除多线程检查.
 *
 * @param <T> 需要注入的类型
 */
public final class SingleCheckProvider<T> implements Provider<T> {

  /**
   * A private sentinel, so a delegate that returns null is still cached and is not called again.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object instance = UNINITIALIZED;

  private SingleCheckProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * 获取注入的实例
   *
   * @param provider 需要注入的实例对应的注入器
   * @param <P> 类型
   * @param <T> 需要注入的类型
   * @return 注入器
   */
  public static <P extends Provider<T>, T> Provider<T> of(P provider) {
    // Providers that are already wrapped come back as is, so a provider is never wrapped twice.
    if (provider instanceof SingleCheckProvider || provider instanceof DoubleCheck) {
      return provider;
    }
    return new SingleCheckProvider<>(Preconditions.checkNotNull(provider));
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object result = instance;
    // No locking here, so concurrent first calls may each invoke the delegate, and the last stored
    // result wins.
    if (result == UNINITIALIZED) {
      Provider<T> providerLocal = delegate;
      if (providerLocal == null) {
        // Delegate can be null for re-entrant get() calls.
        return (T) instance;
      }
      result = providerLocal.get();
      instance = result;
      // Dropping the delegate after the first result releases it and marks the instance as filled.
      delegate = null;
    }
    return (T) result;
  }
}
