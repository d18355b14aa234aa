/*
 * Declares an empty final class holding no drawable resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$drawable {
  
}
