package async.internal;

import java.util.Arrays;

/**
 * Simple binary min-heap whose nodes keep track of their own index.
 */
public class MinHeap<T extends HeapNode & Comparable<? super T>> {

	/**
	 * Counts the slots in use; the array can be longer.
	 */
	private volatile int _size = 0;
	public T[] heap;

	public final boolean isEmpty() {
		return this._size == 0;
	}

	public final void add(T item) {
		// The node is tied to this heap before insertion; removeAt resets it to null and index -1.
		item.setHeap(this);

		// expand or create if required
		T[] heap = this.heap;
		if (heap == null) {
			// Starts with 4 slots and doubles when full: 4, 8, 16.
			heap = this.heap = (T[]) new HeapNode[4];
		} else if (this._size >= heap.length) {
			heap = this.heap = (T[]) Arrays.copyOf(heap, _size * 2);
		}

		int index = this._size++;

		heap[index] = item;
		item.setIndex(index);

		this.siftUp(index);
	}

	public final T poll() {
		// The size check and removal happen under this heap's lock; an empty heap yields null.
		synchronized (this) {
			if (this._size > 0) {
				return this.removeAt(0);
			}
		}

		return null;
	}

	public final T peek() {
		T[] heap = this.heap;
		// Null before the first add and after the last removal, since removeAt clears the vacated
		// slot.
		return heap == null ? null : heap[0];
	}

	/**
	 * Requires 0 <= removeIndex < size.
	 */
	public final T removeAt(int removeIndex) {
		T[] heap = this.heap;
		T minimum = heap[removeIndex];

		// move the last leaf into the place of the removed item
		this._size--;

		int smallestIndex = removeIndex;
		if (smallestIndex < this._size) {
			this.swap(removeIndex, this._size);

			// Parent of slot i is (i - 1) / 2, so slots 5 and 6 both have parent 2.
			int parentIndex = (smallestIndex - 1) / 2;
			// The moved leaf can only need to go one way: up past a larger parent or down past
			// smaller children.
			if (smallestIndex > 0 && heap[smallestIndex].compareTo(heap[parentIndex]) < 0) {
				// moved item is smaller than parent, so move up
				this.swap(smallestIndex, parentIndex);
				// Continues from the parent slot, where the moved item now sits.
				this.siftUp(parentIndex);
			} else {
				// moved item is not smaller than parent, so sift down
				int childIndex;
				while ((childIndex = smallestIndex * 2 + 1) < this._size) {
					heap = this.heap;

					int rightIndex = childIndex + 1;
					// Takes the smaller child; the right one only counts if it exists.
					if (rightIndex < this._size && heap[rightIndex].compareTo(heap[childIndex]) < 0) {
						childIndex = rightIndex;
					}

					// swap with smallest child
					if (heap[smallestIndex].compareTo(heap[childIndex]) > 0) {
						this.swap(smallestIndex, childIndex);
						smallestIndex = childIndex;
					} else {
						break;
					}
				}
			}
		}

		minimum.setHeap(null);
		minimum.setIndex(-1);
		// After the swap this slot holds the removed node, so clearing it drops the heap's
		// reference.
		heap[this._size] = null;
		return minimum;
	}

	public final void siftUp(int index) {
		int parentIndex;
		// Stops at the root or when the parent is not greater, so equal keys keep their order.
		for (; index > 0; index = parentIndex) {
			parentIndex = (index - 1) / 2;
			if (this.heap[parentIndex].compareTo(this.heap[index]) > 0) {
				this.swap(index, parentIndex);
			} else {
				break;
			}
		}
	}

	/**
	 * Updates both stored indices so each node's index always matches its slot.
	 */
	public final void swap(int i, int j) {
		T ci = this.heap[j];
		T cj = this.heap[i];

		this.heap[i] = ci;
		this.heap[j] = cj;
		ci.setIndex(i);
		cj.setIndex(j);
	}

}
