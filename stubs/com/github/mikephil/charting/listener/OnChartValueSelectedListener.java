/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener),
 * which no registry serves: told which slice was touched, or that a touch selected none.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
