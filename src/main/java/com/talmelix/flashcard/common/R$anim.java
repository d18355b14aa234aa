/*
 * Declares an empty final class holding no anim resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$anim {
  
}
