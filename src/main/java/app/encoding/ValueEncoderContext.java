/*
 * Receives single unnamed values during encoding, either a string (which may be null) or a
 * boolean, and returns a context for chaining.
 */
package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoderContext {
  @NonNull
  ValueEncoderContext add(@Nullable String value) throws IOException;

  @NonNull
  ValueEncoderContext addBoolean(boolean value) throws IOException;
}
