// Stand-in for AChartEngine's SeriesSelection: which slice of the pie a touch landed on.
package org.achartengine.model;

public class SeriesSelection {
    private final int pointIndex;
    private final double value;

    public SeriesSelection(int pointIndex, double value) {
        this.pointIndex = pointIndex;
        this.value = value;
    }

    /** Index of the slice in its CategorySeries. */
    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}
