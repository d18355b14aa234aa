/*
 * Wraps a lock-free list node as a removal marker; toString prints it as Removed[node].
 */
package async.internal;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class RemovedMarker {

	public final LockFreeLinkedListNode node;

	public RemovedMarker(LockFreeLinkedListNode node) {
		this.node = node;
	}

	@Override
	public String toString() {
		return new StringBuilder("Removed[").append(node).append(']').toString();
	}

}
