package app.dotsindicator;

import android.view.View;

import com.applovin.exoplayer2.f.o_2;
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import core.UnitValue;

import runtime.LambdaBase;

public final class RefreshAction extends LambdaBase implements functions.Invocable {
    public final BaseDotsIndicator indicator;

    /**
     * View.post queues the refresh on the view's UI thread instead of running it inline.
     */
    @Override
    public final Object invoke() {
        View view = this.indicator;
        view.post(new o_2(view, 1));
        return UnitValue.INSTANCE;
    }

    public RefreshAction(BaseDotsIndicator indicator) {
        super(0);
        this.indicator = indicator;
    }
}
