/*
 * Declares an empty final class holding no bool resource constants.
 */
package com.talmelix.flashcard.common;

public final class R$bool {
  
}
