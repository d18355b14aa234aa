package app.encoding;

/**
 * Object encoders reuse the value-encoder contract and write named fields through an
 * ObjectEncoderContext.
 */
public interface ObjectEncoder<T> extends ValueEncoder<T, ObjectEncoderContext> { }
