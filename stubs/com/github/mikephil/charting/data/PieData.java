/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data), which no registry
 * serves: the slice labels (x values), the data set, and how the values on the slices are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Sum of all entry values, the whole of the pie. */
    public float getYValueSum() {
        float sum = 0f;
        if (dataSet != null) {
            for (Entry e : dataSet.getYVals()) {
                sum += Math.abs(e.getVal());
            }
        }
        return sum;
    }

    /**
     * Takes only a PercentFormatter here; MPAndroidChart accepts any ValueFormatter.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Text size (dp) of the values drawn on the slices; 0 draws none. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
