/*
 * Empty final class with no fields, constructors or methods declared.
 */
package com.talmelix.flashcard.app;

public final class R$array {
}
