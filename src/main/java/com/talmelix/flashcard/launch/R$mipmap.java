/*
 * An empty final class here, with nothing defined in its body.
 */
package com.talmelix.flashcard.launch;

public final class R$mipmap {}
