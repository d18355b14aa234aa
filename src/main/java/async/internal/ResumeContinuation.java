package async.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Coroutine that passes its completion state on to a wrapped continuation.
 */
public class ResumeContinuation<T> extends AbstractCoroutine<T> implements CoroutineStackFrame {

	/**
	 * Receives this coroutine's final state, either directly through afterResume or through its
	 * intercepted form in afterCompletion.
	 */
	public final Continuation<T> delegate;

	public ResumeContinuation(CoroutineContext parentContext, Continuation<? super T> delegate) {
		super(parentContext, true, true);
		// The unchecked cast drops the wildcard so values of type T can be passed on.
		this.delegate = (Continuation<T>) delegate;
	}

	@Override
	public final boolean isScopedCoroutine() {
		return true;
	}

	// resumes the wrapped continuation directly
	@Override
	public void afterResume(Object state) {
		delegate.resumeWith(CompletionStateKt.recoverResult(state, delegate));
	}

	@Override
	public final CoroutineStackFrame getCallerFrame() {
		Continuation<T> delegate = this.delegate;
		// Null when the delegate is not itself a stack frame.
		return delegate instanceof CoroutineStackFrame ? (CoroutineStackFrame) delegate : null;
	}

	@Override
	public final StackTraceElement getStackTraceElement() {
		return null;
	}

	// resumes the wrapped continuation through its intercepted form
	@Override
	public void afterCompletion(Object state) {
		DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(delegate), CompletionStateKt.recoverResult(state, delegate), null);
	}

}
