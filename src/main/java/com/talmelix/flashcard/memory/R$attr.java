/*
 * Final class R$attr, which declares no fields or methods at all.
 */
package com.talmelix.flashcard.memory;

public final class R$attr {
}
