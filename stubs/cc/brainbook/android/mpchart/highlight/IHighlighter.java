// Stand-in for the chart library's IHighlighter (cc.brainbook.android.mpchart): finds the value
// at a touched point of a chart.
package cc.brainbook.android.mpchart.highlight;

public interface IHighlighter {
    Highlight getHighlight(float x, float y);
}
