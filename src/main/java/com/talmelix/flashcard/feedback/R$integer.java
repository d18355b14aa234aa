/*
 * Declares an empty final class that has no fields or methods.
 */
package com.talmelix.flashcard.feedback;

public final class R$integer {}
