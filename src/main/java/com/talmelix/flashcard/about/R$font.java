/*
 * Declares an empty final class, without any fields or methods.
 */
package com.talmelix.flashcard.about;

public final class R$font {
}
