/*
 * Declares an empty final class holding no xml resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$xml {
  
}
