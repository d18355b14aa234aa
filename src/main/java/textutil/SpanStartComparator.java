package textutil;

import java.util.Comparator;

import cc.brainbook.android.richeditortoolbar.bean.SpanBean;

/** Orders span beans by where they start in the text. */
public final class SpanStartComparator implements Comparator<SpanBean> {
    @Override
    public int compare(SpanBean a, SpanBean b) {
        return Integer.compare(a.getSpanStart(), b.getSpanStart());
    }
}
