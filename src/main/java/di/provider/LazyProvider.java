/*
 * Wraps a provider so that its first result is computed once and then returned by every later get.
 * It uses double-checked locking on this instance: the volatile cachedValue starts at the UNSET
 * marker, and the factory reference is dropped after the first call that stores a value.
 */
package di.provider;

import dagger.Lazy;

import javax.inject.Provider;

/**
 *创建一个代理对象。它记住由指定委托提供的值， 因为它是第一次由调用此提供程序的 {@link #get()}创建的。
 * 该代理对象能够并发地被多个线程安全地调用。
 */
public final class LazyProvider<T> implements Provider<T>, Lazy<T> {

  /**
   * A marker object that no provider returns, so a factory that returns null still counts as
   * computed.
   */
  public static final Object UNSET = new Object();

  public volatile Provider<T> factory;
  public volatile Object cachedValue = UNSET;

  public LazyProvider(Provider<T> factory) {
    this.factory = factory;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    T value = (T) cachedValue;
    if (value == UNSET) {
      synchronized (this) {
        value = (T) cachedValue;
        // Checked again under the lock, so a thread that waited behind another thread does not
        // call the factory a second time.
        if (value == UNSET) {
          value = factory.get();
          // If factory.get() re-entered this get on the same thread and already stored a value, a
          // different result throws here rather than replacing that value.
          T old = (T) cachedValue;
          checkSameInstance(old, value);
          cachedValue = value;
          // get never reads the factory once cachedValue is set, so clearing it lets the factory
          // be garbage collected.
          factory = null;
        }
      }
    }
    return value;
  }

  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    if (delegate instanceof LazyProvider) {
      // Already wrapped; return as is.
      return (Provider<T>) delegate;
    }
    return new LazyProvider<>(delegate);
  }

  /**
   * Returns second unchanged, and throws only when first is already set and is a different
   * reference.
   */
  public static Object checkSameInstance(Object first, Object second) {
    if (first != UNSET && first != second) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + first + " & " + second + ". This is likely due to a circular dependency.");
    }
    return second;
  }
}
