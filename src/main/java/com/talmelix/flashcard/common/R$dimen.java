/*
 * Declares an empty final class holding no dimen resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$dimen {
  
}
