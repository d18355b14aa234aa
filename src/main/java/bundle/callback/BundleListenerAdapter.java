/*
 * Adapts a bundle handler to an event sink: each bundle passed to onBundle is handed unchanged to
 * the wrapped callback, with no null check, so a null bundle reaches the sink too.
 */
package bundle.callback;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BundleListenerAdapter implements BundleHandler {

  @NonNull public final events.BundleSink callback;

  public BundleListenerAdapter(@NonNull events.BundleSink callback) {
    this.callback = callback;
  }

  @Override
  public final void onBundle(@Nullable Bundle bundle) {
    callback.accept(bundle);
  }
}
