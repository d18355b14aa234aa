package app.dotsindicator;

import android.database.DataSetObserver;

import core.UnitValue;

/**
 * Only onChanged is forwarded; onInvalidated keeps the DataSetObserver default and does not call
 * back.
 */
public final class InvalidateObserver extends DataSetObserver {
    public final functions.Invocable<UnitValue> callback;

    @Override
    public void onChanged() {
        super.onChanged();
        this.callback.invoke();
    }

    public InvalidateObserver(functions.Invocable<UnitValue> callback) {
        super();
        this.callback = callback;
    }

}
