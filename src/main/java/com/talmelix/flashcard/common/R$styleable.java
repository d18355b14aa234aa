/*
 * Declares an empty final class holding no styleable resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$styleable {
  
}
