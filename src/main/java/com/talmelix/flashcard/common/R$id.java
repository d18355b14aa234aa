/*
 * Declares an empty final class holding no id resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$id {
  
}
