/*
 * Declares an empty final class that has no fields or methods.
 */
package com.talmelix.flashcard.setting;

public final class R$id {
}
