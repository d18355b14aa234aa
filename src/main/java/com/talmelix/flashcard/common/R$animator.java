/*
 * Declares an empty final class holding no animator resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$animator {
  
}
