/*
 * Adapts a Kotlin no-argument callback to DataSetObserver: each onChanged runs the base handler,
 * then invokes the stored callback.
 */
package app.dotsindicator;

import android.database.DataSetObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvalidateObserver extends DataSetObserver {
    public final Function0<Unit> callback;

    @Override
    public void onChanged() {
        super.onChanged();
        this.callback.invoke();
    }

    public InvalidateObserver(Function0<Unit> callback) {
        super();
        this.callback = callback;
    }

}
