/*
 * Declares an empty final class holding no plurals resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$plurals {
  
}
