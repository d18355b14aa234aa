package async.internal;

import ga.z_2;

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
		// The part after '@' comes from z_2.d; final keeps every subclass printing in this form.
		return getClass().getSimpleName() + "@" + z_2.d(this);
	}

}
