/*
 * Callback handed to adapter observers. Invoking it posts refreshDots to the indicator's message
 * queue instead of calling it directly, so the redraw runs later on the view's thread; it returns
 * Unit.
 */
package app.dotsindicator;

import android.view.View;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshAction extends Lambda implements Function0 {
    public final BaseDotsIndicator indicator;

    @Override
    public final Object invoke() {
        View view = this.indicator;
        view.post(() -> ((BaseDotsIndicator) view).refreshDots());
        return Unit.INSTANCE;
    }

    public RefreshAction(BaseDotsIndicator indicator) {
        super(0);
        this.indicator = indicator;
    }
}
