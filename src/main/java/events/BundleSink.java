package events;

import android.os.Bundle;

/**
 * Takes the bundles that BundleListenerAdapter forwards, null included.
 */
public interface BundleSink {
    void accept(Bundle bundle);
}
