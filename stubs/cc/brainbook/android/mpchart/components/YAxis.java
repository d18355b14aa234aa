// Stand-in for the chart library's YAxis (cc.brainbook.android.mpchart): the left or the right
// value axis; each data set is drawn against the one it depends on.
package cc.brainbook.android.mpchart.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    public final AxisDependency mAxisDependency;

    public YAxis(AxisDependency axisDependency) {
        mAxisDependency = axisDependency;
    }
}
