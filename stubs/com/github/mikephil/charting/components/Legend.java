/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which no registry
 * serves: where the chart draws its colour keys with the slice labels, and their spacing.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        /**
         * Only one position here; MPAndroidChart's LegendPosition has more, such as
         * BELOW_CHART_LEFT.
         */
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.RIGHT_OF_CHART;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 5f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Space (dp) between a key and its label and beside the legend. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /** Space (dp) between legend rows. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
