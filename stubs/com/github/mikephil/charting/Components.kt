// Stand-in for MPAndroidChart, which no registry here serves: the chart's parts that MoreInfoActivity
// sets. LineChart draws its lines within the left axis range and the description; it draws no grid,
// legend or axis labels, so their settings are kept or taken without effect.
package com.github.mikephil.charting.components

import android.graphics.Color

open class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
}

class Description : ComponentBase() {
    var text = ""
}

class Legend : ComponentBase() {
    enum class LegendForm { LINE }

    var form = LegendForm.LINE
}

open class AxisBase : ComponentBase() {
    fun setDrawGridLines(enabled: Boolean) {}
}

class XAxis : AxisBase() {
    fun setAvoidFirstLastClipping(enabled: Boolean) {}
}

class YAxis : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    var axisMinimum = 0f
    var axisMaximum = 100f
}
