/*
 * Declares an empty final class holding no style resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$style {
  
}
