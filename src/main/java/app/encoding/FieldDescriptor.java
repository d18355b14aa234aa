/*
 * Names a field for encoding together with a map of extra properties keyed by class. Equality and
 * hashing cover both the name and the properties, so descriptors can be compared or used as map
 * keys.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

  public final String name;
  public final Map<Class<?>, Object> properties;

  public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  @NonNull
  public static FieldDescriptor of(@NonNull String name) {
    // A plain descriptor has an empty property map, so two plain descriptors with the same name
    // are equal.
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  @NonNull
  @Override
  public String toString() {
    return "FieldDescriptor{" +
        "name=" + name +
        ", properties=" + properties.values() +
        "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    // Combines the name and property hashes with a factor of 31, consistent with equals.
    return name.hashCode() * 31 + properties.hashCode();
  }
}
