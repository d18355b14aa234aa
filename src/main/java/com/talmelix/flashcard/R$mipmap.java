/*
 * Declares an empty final class, without any fields or methods.
 */
package com.talmelix.flashcard;

public final class R$mipmap {
}
