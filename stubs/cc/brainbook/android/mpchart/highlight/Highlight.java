// Stand-in for the chart library's Highlight (cc.brainbook.android.mpchart): a touched value. The
// app only names the type (its renderers create none), so it holds nothing.
package cc.brainbook.android.mpchart.highlight;

public class Highlight {
}
