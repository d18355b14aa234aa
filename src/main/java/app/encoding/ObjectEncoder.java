package app.encoding;

/**
 * Object encoders reuse the value-encoder contract and write through a ValueEncoderContext.
 */
public interface ObjectEncoder<T> extends ValueEncoder<T, ValueEncoderContext> { }
