/*
 * Declares an empty final class holding no interpolator resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$interpolator {
  
}
