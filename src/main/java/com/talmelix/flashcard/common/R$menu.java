/*
 * Declares an empty final class holding no menu resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$menu {
  
}
