package async.internal;

/**
 * Defines a node which is capable of being added to a {@link MinHeap}.
 */
public interface HeapNode {

	/**
	 * Gets the index of the current node in the heap.
	 *
	 * @return the index of the node as part of the heap.
	 */
	int getIndex();

	/**
	 * Sets the index of the current node in the heap
	 *
	 * @param index the index
	 */
	void setIndex(int index);

	/**
	 * Gets the underlying heap.
	 *
	 * @return the heap to which this node belongs to
	 */
	MinHeap<?> getHeap();

	/**
	 * Sets the underlying heap.
	 *
	 * @param heap the heap
	 */
	void setHeap(MinHeap<?> heap);

}
