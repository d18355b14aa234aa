package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

/**
 * Creates {@link androidx.core.util.Pools.Pool Pool}s that build missing instances with a factory.
 */
public final class FactoryPools {
  /** No operation resetter. */
  public static final Resetter<Object> NOOP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };

  /** Object capable of resetting items to be returned to the pool. */
  public interface Resetter<T> {
    /** Resets the given instance to be returned to the pool. */
    void reset(@NonNull T object);
  }

  /**
   * Instances of this interface have their pool state updated when they are retrieved from and
   * returned to the pool.
   */
  public interface Poolable {
    /** Returns the {@link PoolState} that records whether this object is in the pool. */
    @NonNull
    PoolState getPoolState();
  }

  /** Create a new {@link androidx.core.util.Pools.Pool Pool}. */
  @SuppressWarnings("unchecked")
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> threadSafe(
      int size, @NonNull Factory<T> factory) {
    // size caps how many idle instances are kept. SynchronizedPool locks acquire and release, and
    // it throws IllegalStateException when the same instance is released twice while pooled.
    Pools.SynchronizedPool pool = new Pools.SynchronizedPool<>(size);
    Resetter resetter = NOOP_RESETTER;
    return new FactoryPool<T>(pool, factory, resetter);
  }

  /**
   * A pool that never comes back empty-handed: an empty pool is topped up by the factory, and
   * every released instance passes through the resetter first.
   */
  public static final class FactoryPool<T> implements Pools.Pool<T> {
    public final Pools.Pool<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public FactoryPool(
        @NonNull Pools.Pool<T> pool,
        @NonNull Factory<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public final T acquire() {
      T result = pool.acquire();
      if (result == null) {
        // An empty pool is not an error; a fresh instance is made on demand.
        result = factory.create();
        // The message is only built when verbose logging is on for this tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools",
              new StringBuilder("Created new ").append(result.getClass()).toString());
        }
      }
      // Every Poolable's state must be a PoolState.DefaultState, or this cast throws
      // ClassCastException.
      if (result instanceof Poolable) {
        ((PoolState.DefaultState) ((Poolable) result).getPoolState()).inPool = false;
      }
      return result;
    }

    @Override
    public final boolean release(@NonNull T instance) {
      // The flag is set and the reset done before pool.release, whether or not the pool has room
      // to keep the instance.
      if (instance instanceof Poolable) {
        ((PoolState.DefaultState) ((Poolable) instance).getPoolState()).inPool = true;
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /** Factory used to create new instances. */
  public interface Factory<T> {
    /** Returns a new instance. */
    T create();
  }
}
