/*
 * Final class R$layout, which declares no fields or methods at all.
 */
package com.talmelix.flashcard.memory;

public final class R$layout {
}
