package core;

/**
 * Told whenever the selection of a core.FastAdapter changed.
 */
public interface SelectionStateListener {
    void onSelectionStateChanged();
}
