/*
 * Receives named fields while an object is encoded. Each add method takes a FieldDescriptor and a
 * value, may throw IOException, and returns a non-null context so calls can be chained.
 */
package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ObjectEncoderContext {
  @NonNull
  ObjectEncoderContext addInt(@NonNull FieldDescriptor field, int value) throws IOException;

  @NonNull
  ObjectEncoderContext addLong(@NonNull FieldDescriptor field, long value) throws IOException;

  @NonNull
  ObjectEncoderContext addBoolean(@NonNull FieldDescriptor field, boolean value) throws IOException;
  
  /**
   * Unlike the primitive adders, this accepts a null value.
   */
  @NonNull
  ObjectEncoderContext addObject(@NonNull FieldDescriptor field, @Nullable Object value) throws IOException;
}
