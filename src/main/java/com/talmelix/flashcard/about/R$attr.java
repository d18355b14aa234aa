/*
 * Declares an empty final class with no fields or methods.
 */
package com.talmelix.flashcard.about;

public final class R$attr {
}
