package bundle.callback;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Receives a bundle that may be null; BundleListenerAdapter implements it.
 */
public interface BundleHandler {
    void onBundle(@Nullable Bundle bundle);
}
