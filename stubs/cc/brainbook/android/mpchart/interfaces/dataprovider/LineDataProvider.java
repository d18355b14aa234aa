// Stand-in for the chart library's LineDataProvider (cc.brainbook.android.mpchart): the line
// chart as a fill formatter sees it. The app's fill formatters read nothing from it.
package cc.brainbook.android.mpchart.interfaces.dataprovider;

public interface LineDataProvider {
}
