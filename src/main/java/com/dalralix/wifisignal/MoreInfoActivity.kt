/*
 * Plots the connected network's signal strength as a live line chart with one sample per second.
 * onCreate styles the chart and installs an empty LineData, then starts addEntryRecurs. That
 * method reads the RSSI, scales it to a percentage, appends it and re-posts itself on the handler
 * until onDestroy clears the handler. WifiReceiver is registered only between onResume and
 * onPause.
 */
package com.dalralix.wifisignal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class MoreInfoActivity : AppCompatActivity(){
    private var desc: Description? = null
    private lateinit var mainWifi: WifiManager
    private lateinit var receiverWifi: WifiReceiver
    private var mChart: LineChart? = null
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setContentView(R.layout.activity_more_info)

        title = "Online wifi strength"

        mainWifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        receiverWifi = WifiReceiver(mainWifi)


        mChart = findViewById<LineChart>(R.id.chart1)


        // show description text
        mChart!!.description.isEnabled = true
        // Kept so each sample can rewrite the description; the placeholder below is replaced by
        // the first sample, which is taken before onCreate returns.
        desc = mChart?.description
        desc?.text = "Signal ??%"
        // enable touch gestures
        mChart!!.setTouchEnabled(true)

        // enable scaling and dragging
        mChart!!.isDragEnabled = true
        mChart!!.setScaleEnabled(true)
        mChart!!.setDrawGridBackground(false)

        // if disabled, scaling can be done on x- and y-axis separately
        mChart!!.setPinchZoom(true)

        // set an alternative background color
        mChart!!.setBackgroundColor(Color.rgb(167, 219, 216))

        // This LineData must be on the chart before addEntryRecurs runs, since that method skips
        // sampling whenever the chart data is null.
        val data = LineData()
        data.setValueTextColor(Color.rgb(167, 219, 216))

        // add empty data
        mChart!!.data = data

        // get the legend (only possible after setting data)
        val l = mChart!!.legend

        // modify the legend ...
        l.form = Legend.LegendForm.LINE
        l.textColor = Color.rgb(167, 219, 216)

        val xl = mChart!!.xAxis
        xl.textColor = Color.rgb(167, 219, 216)
        xl.setDrawGridLines(true)
        xl.setAvoidFirstLastClipping(true)
        xl.isEnabled = true

        val leftAxis = mChart!!.axisLeft
        leftAxis.textColor = Color.rgb(243, 134, 48)
        leftAxis.setDrawGridLines(false)
        // Fixes the y range at 0 to 100 to match the scale from calculateSignalLevel(rssi, 100),
        // which yields levels 0 to 99.
        leftAxis.axisMaximum = 100f
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(true)

        val rightAxis = mChart!!.axisRight
        rightAxis.isEnabled = false

        // These later calls override the grid settings above, so neither the left axis nor the x
        // axis ends up drawing grid lines.
        mChart!!.axisLeft.setDrawGridLines(false)
        mChart!!.xAxis.setDrawGridLines(false)
        mChart!!.setDrawBorders(false)

        // start adding a signal reading every second
        addEntryRecurs()
    }

    private fun addEntryRecurs() {
        val data = mChart!!.data

        if (data != null) {
            // The single data set is created on the first call and reused afterwards; every sample
            // goes to index 0.
            var set: ILineDataSet? = data.getDataSetByIndex(0)
            if (set == null) {
                set = createSet()
                data.addDataSet(set)
            }

            val info = mainWifi.connectionInfo
            // Maps the RSSI to one of 100 levels, 0 to 99, where a stronger signal gives a higher
            // level.
            val quality: Float = WifiManager.calculateSignalLevel(info.rssi, 100).toFloat()
            println(quality)
            // The x value is the set's size before the add, so samples get x = 0, 1, 2 and so on,
            // one per second; the fifth sample sits at x = 4.
            data.addEntry(Entry(set.entryCount.toFloat(), quality), 0)
            data.notifyDataChanged()

            // let the chart know it's data has changed
            mChart!!.notifyDataSetChanged()
            // Shows at most 100 x units, roughly the last 100 seconds, and scrolls so the newest
            // sample stays in view.
            mChart!!.setVisibleXRangeMaximum(100f)
            mChart!!.moveViewToX(data.entryCount.toFloat())

            desc?.text = "Signal $quality%"
        }

        // Reschedules itself every 1000 ms, whether or not chart data was present this time, until
        // onDestroy removes it.
        handler.postDelayed({ addEntryRecurs() }, 1000)
    }

    private fun createSet(): LineDataSet {

        val set = LineDataSet(null, "Dynamic Data")
        set.axisDependency = YAxis.AxisDependency.LEFT
        set.lineWidth = 3f
        set.color = Color.rgb(250, 105, 0)
        set.setHighlightEnabled(false)
        set.setDrawValues(false)
        set.setDrawCircles(false)
        set.mode = LineDataSet.Mode.CUBIC_BEZIER
        set.cubicIntensity = 0.2f
        return set
    }

    /**
     * Fetches the latest scan results on each scan-results broadcast without keeping them; the
     * chart does not use them.
     */
    class WifiReceiver(val mainWifi: WifiManager) : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            mainWifi.scanResults
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Pairs with onResume, so the receiver is registered only while the activity is in the
     * foreground; unregistering a receiver that is not registered throws.
     */
    override fun onPause() {
        unregisterReceiver(receiverWifi)
        super.onPause()
    }

    override fun onResume() {
        registerReceiver(receiverWifi, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        super.onResume()
    }

    override fun onDestroy() {
        // A null token removes every pending callback, which ends the once-a-second loop so it no
        // longer runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
