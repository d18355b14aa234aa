package async.internal;

import kotlinx.coroutines.DebugStringsKt;

/**
 * A task that takes one argument and produces a result.
 * <p>
 * It is printed as its simple class name followed by its address.
 */
public abstract class Task {

	/**
	 * Executes the task.
	 *
	 * @param parameter the task parameter
	 */
	public abstract Object run(Object parameter);

	@Override
	public final String toString() {
		// The part after '@' comes from DebugStringsKt.getHexAddress; final keeps every subclass printing in this form.
		return getClass().getSimpleName() + "@" + DebugStringsKt.getHexAddress(this);
	}

}
