/*
 * Declares an empty final class holding no fields or methods.
 */
package com.talmelix.flashcard.about;

public final class R$integer {
}
