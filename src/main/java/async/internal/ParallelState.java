/*
 * Shared bookkeeping for a fixed number of parallel branches: results and continuations have one
 * slot per branch, beside one context and a mutable pending count.
 */
package async.internal;

import kotlinx.coroutines.ThreadContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ParallelState {

	public final CoroutineContext context;
	public final Object[] results;
	public final ThreadContextElement<Object>[] continuations;
	public int pending;

	public ParallelState(CoroutineContext context, int size) {
		this.context = context;
		this.results = new Object[size];
		this.continuations = new ThreadContextElement[size];
	}

}
