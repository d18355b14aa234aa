package app.pool;

/**
 * Records whether a {@link FactoryPools.Poolable} instance is currently held by its pool: FactoryPools's
 * FactoryPool sets the flag on release and clears it on acquire.
 */
public abstract class PoolState {

    /** The plain flag that every Poolable's state must be. */
    public static final class DefaultState extends PoolState {
        public volatile boolean inPool;
    }
}
