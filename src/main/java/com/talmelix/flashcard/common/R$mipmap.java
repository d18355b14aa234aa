/*
 * Declares an empty final class holding no mipmap resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$mipmap {
  
}
