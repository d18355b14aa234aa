package async.internal;

import com.google.android.gms.internal.ads.oi0;

/**
 * Canonical names of classes that appear in recovered stack traces, with
 * fixed fallbacks when a name cannot be resolved.
 */
public final class StackTraceNames {
    public static final String baseContinuationName;

    static {
        // Object, because it holds either a name or what oi0.b returns for the failure.
        Object baseContinuation;
        try {
            // Any Throwable is caught, so a missing class does not abort initialisation here.
            baseContinuation = Class.forName("t9.a").getCanonicalName();
        } catch (Throwable e) {
            baseContinuation = oi0.b(e);
        }
        // A non-null check result selects the fixed Kotlin name instead of the looked-up value.
        baseContinuationName = (String) (p9.f_2.a(baseContinuation) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : baseContinuation);
        Object stackTraceRecovery;
        try {
            stackTraceRecovery = StackTraceNames.class.getCanonicalName();
        } catch (Throwable e) {
            stackTraceRecovery = oi0.b(e);
        }
        String stackTraceRecoveryName = (String) (p9.f_2.a(stackTraceRecovery) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : stackTraceRecovery);
    }
}
