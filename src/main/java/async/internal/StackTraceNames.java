package async.internal;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * Canonical names of classes that appear in recovered stack traces, with
 * fixed fallbacks when a name cannot be resolved.
 */
public final class StackTraceNames {
    public static final String baseContinuationName;

    static {
        // Object, because it holds either a name or what ResultKt.createFailure returns for the failure.
        Object baseContinuation;
        try {
            // Any Throwable is caught, so a missing class does not abort initialisation here.
            baseContinuation = Class.forName("t9.a").getCanonicalName();
        } catch (Throwable e) {
            baseContinuation = ResultKt.createFailure(e);
        }
        // A non-null check result selects the fixed Kotlin name instead of the looked-up value.
        baseContinuationName = (String) ((baseContinuation instanceof Result.Failure ? ((Result.Failure) baseContinuation).exception : null) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : baseContinuation);
        Object stackTraceRecovery;
        try {
            stackTraceRecovery = StackTraceNames.class.getCanonicalName();
        } catch (Throwable e) {
            stackTraceRecovery = ResultKt.createFailure(e);
        }
        String stackTraceRecoveryName = (String) ((stackTraceRecovery instanceof Result.Failure ? ((Result.Failure) stackTraceRecovery).exception : null) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : stackTraceRecovery);
    }
}
