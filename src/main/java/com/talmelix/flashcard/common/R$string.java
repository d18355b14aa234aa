/*
 * Declares an empty final class holding no string resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$string {
  
}
