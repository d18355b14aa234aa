/*
 * Declares an empty final class holding no color resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$color {
  
}
