package async.internal;

/**
 * Wraps a node and prints as Removed[node], using the node's own toString.
 */
public final class RemovedMarker {

	public final Node node;

	public RemovedMarker(Node node) {
		this.node = node;
	}

	@Override
	public String toString() {
		return android.support.v4.media.c_2.a("Removed[").append(node).append(']').toString();
	}

}
