/*
 * Callback contract that receives a non-null bundle tagged with the name of its source.
 */
package bundle.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface BundleListener {
    void deliver(@NonNull String source, @NonNull Bundle bundle);
}
