/*
 * Declares an empty final class holding no fields or methods.
 */
package com.talmelix.flashcard;

public final class R$menu {
}
