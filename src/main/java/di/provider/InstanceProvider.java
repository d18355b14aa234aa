/*
 * Provider and Lazy whose get returns the value given at construction every time, with no creation
 * or caching step.
 */
package di.provider;

import dagger.Lazy;

import javax.inject.Provider;

/**
 * 始终返回构造时传入的同一实例。
 */
public final class InstanceProvider<T> implements Provider, Lazy<T> {
  public final T value;

  public InstanceProvider(T value) {
    this.value = value;
  }

  @Override
  public final T get() {
    return value;
  }
}
