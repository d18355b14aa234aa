package auth.signin;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Interface for objects that can be converted to {@link Bundle}s.
 *
 */
public interface Bundleable {

  /**
   * Version number the implementation reports alongside its Bundle form.
   */
  int getVersion();

  /** Returns this object as a {@link Bundle}. */
  @NonNull
  Bundle toBundle();
}
