package async.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * Coroutine that passes its completion state on to a wrapped continuation.
 */
public class ResumeContinuation<T> extends ga.a_2<T> implements CoroutineStackFrame {

	/**
	 * Receives this coroutine's final state, either directly through S or through its intercepted
	 * form in j.
	 */
	public final Continuation<T> delegate;

	public ResumeContinuation(CoroutineContext parentContext, Continuation<? super T> delegate) {
		super(parentContext, true);
		// The unchecked cast drops the wildcard so values of type T can be passed on.
		this.delegate = (Continuation<T>) delegate;
	}

	@Override
	public final boolean G() {
		return true;
	}

	// resumes the wrapped continuation directly
	@Override
	public void S(Object state) {
		delegate.resumeWith(z9.h_2.m(state));
	}

	@Override
	public final CoroutineStackFrame getCallerFrame() {
		Continuation<T> delegate = this.delegate;
		// Null when the delegate is not itself a stack frame.
		return delegate instanceof CoroutineStackFrame ? (CoroutineStackFrame) delegate : null;
	}

	// resumes the wrapped continuation through its intercepted form
	@Override
	public void j(Object state) {
		d4.v_2.b(com.google.gson.internal.b_2.e(delegate), z9.h_2.m(state), null);
	}

}
