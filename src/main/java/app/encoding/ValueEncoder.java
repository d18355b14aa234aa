package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Encodes a value of type T through a context of type C. ObjectEncoder builds on it.
 */
public interface ValueEncoder<T, C> {
  void encode(@NonNull T value, @NonNull C context) throws IOException;
}
