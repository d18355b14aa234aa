/*
 * Declares an empty final class holding no array resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$array {
  
}
