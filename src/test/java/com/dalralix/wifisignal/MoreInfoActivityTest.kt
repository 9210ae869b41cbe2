/*
 * Checks MoreInfoActivity's signal chart and receiver lifecycle. It advances the main looper clock
 * with idleFor, which runs the activity's timed updates, and counts WifiReceiver registrations
 * through the application shadow.
 */
package com.dalralix.wifisignal

import android.net.wifi.WifiManager
import android.os.Looper
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MoreInfoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = shadowOf(app.getSystemService(WifiManager::class.java))

    private fun receivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is MoreInfoActivity.WifiReceiver }

    @Test
    fun chartAddsTheSignalEverySecondAndStaysOnTheNewest() {
        wifi.setConnectionInfo(connection("Home", -70, 2437, 72))
        val chart = Robolectric.buildActivity(MoreInfoActivity::class.java).setup().get().findViewById<LineChart>(R.id.chart1)
        wifi.setConnectionInfo(connection("Home", -85, 2437, 72))
        // One second adds one reading: x 0 holds the -70 dBm start (66) and x 1 the -85 dBm
        // reading (33), which the description also shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(0f to 66f, 1f to 33f), chart.data!!.dataSets[0].entries.map { it.x to it.y })
        assertEquals("Signal 33.0%", chart.description.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100))
        // After 101 ticks the entries span x 0..101, and a left edge at 1 means a window 100 wide
        // kept at the newest x.
        assertEquals(102, chart.data!!.entryCount)
        assertEquals(1f, chart.lowestVisibleX)
    }

    @Test
    fun receiverWhileInFrontReadingsUntilClosedAndUpGoesBack() {
        val controller = Robolectric.buildActivity(MoreInfoActivity::class.java).setup()
        assertEquals(1, receivers())
        controller.pause()
        assertEquals(0, receivers())
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
        // The data is taken before stop and destroy. No time passes while the activity runs, so
        // the single starting entry must still be the only one after five more seconds.
        val data = controller.get().findViewById<LineChart>(R.id.chart1).data!!
        controller.stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, data.entryCount)
    }
}
