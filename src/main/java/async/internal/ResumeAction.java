/*
 * Holds an element, its cancellation callback and a coroutine context so they can be run later as
 * a one-argument Kotlin function; super(1) declares that arity.
 */
package async.internal;

import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.internal.UndeliveredElementException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Runs the cancellation callback for an element and reports any failure it
 * raises to the exception handling of the given context.
 */
public final class ResumeAction extends Lambda implements Function1 {

	public final CoroutineContext continuation;
	public final Object state;
	public final Function1<Object, Unit> onCancel;

	public ResumeAction(Function1<Object, Unit> onCancel, Object state, CoroutineContext continuation) {
		super(1);
		this.onCancel = onCancel;
		this.state = state;
		this.continuation = continuation;
	}

	/**
	 * The argument must be a Throwable or the cast throws; any exception the callback raises comes
	 * back as a non-null value and goes to the context's handler instead of propagating.
	 */
	@Override
	public Object invoke(Object o) {
		Throwable ex = (Throwable) o;
		UndeliveredElementException exception = OnUndeliveredElementKt.callUndeliveredElementCatchingException(onCancel, state, null);
		if (exception != null) {
			CoroutineExceptionHandlerKt.handleCoroutineException(continuation, exception);
		}
		return Unit.INSTANCE;
	}

}
