/*
 * Declares an empty final class holding no font resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$font {
  
}
