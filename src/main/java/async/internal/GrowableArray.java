package async.internal;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Growable array of nullable items backed by an {@link AtomicReferenceArray}.
 * Writing past the end replaces the backing array with a larger copy.
 */
public final class GrowableArray<T>
{
	private volatile AtomicReferenceArray<T> array;

	public GrowableArray(int capacity) {
		this.array = new AtomicReferenceArray<T>(capacity);
	}

	/**
	 * This is the backing capacity, not the number of items set.
	 */
	public final int size() {
		return array.length();
	}

	public final T get(int index) {
		AtomicReferenceArray<T> array = this.array;

		// Indices past the current length read as null instead of throwing.
		if (index < array.length())
			return array.get(index);
		else
			return null;
	}

	public final void set(int index, T value) {
		AtomicReferenceArray<T> array = this.array;

		int n = array.length();
		if (index < n) {
			array.set(index, value);
		} else {
			// Grows to at least index + 1 and at least double: with 4 slots, set(9) gives 10 and
			// set(5) gives 8.
			AtomicReferenceArray<T> newCapacity = new AtomicReferenceArray<T>(Math.max(index + 1, 2 * n));
			for (int i = 0; i < n; ++i)
				newCapacity.set(i, array.get(i));

			newCapacity.set(index, value);

			// The new array is published only after the copy and the new value are in place.
			this.array = newCapacity;
		}
	}

}
