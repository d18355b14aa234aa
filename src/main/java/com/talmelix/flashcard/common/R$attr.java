/*
 * Declares an empty final class holding no attr resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$attr {
  
}
