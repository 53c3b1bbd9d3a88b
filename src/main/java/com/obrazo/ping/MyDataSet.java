/*
 * Bar chart data set whose bars are colored by their Y value.
 */
package com.obrazo.ping;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyDataSet  extends BarDataSet {

    /**
     * mColors must hold at least three colors. A bar with Y 95 fails the first test and passes the
     * second, so it takes mColors.get(1).
     */
    @Override
    public int getColor(int index) {
        if(getEntryForIndex(index).getY() < 80) // below 80: first color
            return mColors.get(0);
        else if(getEntryForIndex(index).getY() < 150) // below 150: second color
            return mColors.get(1);
        else // 150 and above: third color
            return mColors.get(2);
    }

    public MyDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
