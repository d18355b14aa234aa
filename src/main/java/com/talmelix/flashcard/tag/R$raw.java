/*
 * An empty final class; no fields, methods or constructors appear.
 */
package com.talmelix.flashcard.tag;

public final class R$raw {
}
