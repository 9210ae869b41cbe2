// Stand-in for MPAndroidChart's data: data sets hold their entries and count them; LineData holds
// the data sets and the largest x of all entries after notifyDataChanged().
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class Entry(val x: Float, val y: Float)

class LineDataSet(entries: List<Entry>?, val label: String) : ILineDataSet {
    enum class Mode { LINEAR, CUBIC_BEZIER }

    override val entries = entries.orEmpty().toMutableList()
    override var color = Color.BLUE
    override var lineWidth = 1f
    var axisDependency = YAxis.AxisDependency.LEFT
    var mode = Mode.LINEAR
    var cubicIntensity = 0.2f

    fun setHighlightEnabled(enabled: Boolean) {}

    fun setDrawValues(enabled: Boolean) {}

    fun setDrawCircles(enabled: Boolean) {}
}

class LineData {
    val dataSets = mutableListOf<ILineDataSet>()
    var xMax = 0f
        private set
    val entryCount get() = dataSets.sumOf { it.entryCount }

    fun setValueTextColor(color: Int) {}

    fun getDataSetByIndex(index: Int) = dataSets.getOrNull(index)

    fun addDataSet(set: ILineDataSet) {
        dataSets.add(set)
    }

    /**
     * Unlike MPAndroidChart, where adding an entry through LineData updates its bounds at once,
     * xMax here changes only in notifyDataChanged().
     */
    fun addEntry(entry: Entry, dataSetIndex: Int) {
        dataSets[dataSetIndex].entries.add(entry)
    }

    fun notifyDataChanged() {
        xMax = dataSets.flatMap { it.entries }.maxOfOrNull { it.x } ?: 0f
    }
}
