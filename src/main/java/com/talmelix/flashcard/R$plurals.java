/*
 * Declares an empty final class with no fields or methods.
 */
package com.talmelix.flashcard;

public final class R$plurals {
}
