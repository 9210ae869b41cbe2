// Stand-in for MPAndroidChart's line data set interface: what LineData and LineChart read of a set.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val entries: MutableList<Entry>
    val entryCount get() = entries.size
    val color: Int
    val lineWidth: Float
}
