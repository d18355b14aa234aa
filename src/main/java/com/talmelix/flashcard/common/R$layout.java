/*
 * Declares an empty final class holding no layout resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$layout {
  
}
