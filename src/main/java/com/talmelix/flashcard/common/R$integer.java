/*
 * Declares an empty final class holding no integer resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$integer {
  
}
