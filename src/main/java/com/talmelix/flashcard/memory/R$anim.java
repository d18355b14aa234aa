/*
 * Final class R$anim, which declares no fields or methods at all.
 */
package com.talmelix.flashcard.memory;

public final class R$anim {
}
