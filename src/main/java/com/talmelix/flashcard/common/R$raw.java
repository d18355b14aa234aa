/*
 * Declares an empty final class holding no raw resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$raw {
  
}
