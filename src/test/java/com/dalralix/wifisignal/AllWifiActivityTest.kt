/*
 * Drives AllWifiActivity under Robolectric against shadowed wifi and location services. setUp
 * turns both location providers on and seeds two scan results, and each test then grants or
 * withholds the coarse location permission before building the activity. The list is checked by
 * reading the texts and progress of the RecyclerView rows that have been laid out, after running
 * the main looper so that posted work lands.
 */
package com.dalralix.wifisignal

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AllWifiActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
    private val location = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        wifi.setScanResults(listOf(network("Home", "aa:aa", 2437, -70, "[WPA2-PSK-CCMP]"),
            network("Office", "bb:bb", 5180, -85, "[ESS]")))
    }

    private fun network(ssid: String, bssid: String, frequency: Int, level: Int, capabilities: String) =
        ScanResult().also {
            it.SSID = ssid
            it.BSSID = bssid
            it.frequency = frequency
            it.level = level
            it.capabilities = capabilities
        }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each row becomes "name | channel | mode | progress". Only children the RecyclerView has laid
     * out are read, so a list with nothing bound gives an empty result.
     */
    private fun rows(activity: AllWifiActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_all_wifi_list)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.tv_name_connection, R.id.tv_chanel_level, R.id.tv_e_mode)
                .joinToString(" | ") { row.findViewById<TextView>(it).text } +
                " | " + row.findViewById<ProgressBar>(R.id.pb_horizontal).progress
        }
    }

    @Test
    fun listsEachScanAndReplacesItWithTheNextAfterAPause() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = Robolectric.buildActivity(AllWifiActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // The bars match the framework's calculateSignalLevel with 100 levels, (rssi + 100) × 99 /
        // 45: -70 gives 66 and -85 gives 33. Channel 6 is (2437 − 2407) / 5, while 5180 MHz is
        // expected as 0.
        assertEquals(listOf("Home [aa:aa] | Channel: 6 (2437MHz) | Enecription Mode: [WPA2-PSK-CCMP] | 66",
            "Office [bb:bb] | Channel: 0 (5180MHz) | Enecription Mode: [ESS] | 33"), rows(activity))
        // Pausing and resuming first checks that the scan receiver still answers once the activity
        // is back in front.
        controller.pause().resume()
        wifi.setScanResults(listOf(network("Cafe", "cc:cc", 2412, -55, "[WPA-PSK]")))
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        idle()
        // The new scan replaces the list rather than adding to it, and -55 dBm is the top of the
        // range, so the bar reads 99.
        assertEquals(listOf("Cafe [cc:cc] | Channel: 1 (2412MHz) | Enecription Mode: [WPA-PSK] | 99"), rows(activity))
    }

    @Test
    fun locationOffAsksForItThenScansOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only the network provider goes off; GPS stays on from setUp, yet the prompt is still
        // expected.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val controller = Robolectric.buildActivity(AllWifiActivity::class.java).setup()
        idle()
        assertEquals(emptyList<String>(), rows(controller.get()))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Coming back from the settings screen is what starts the scan, giving the two rows seeded
        // in setUp.
        controller.pause().resume()
        idle()
        assertEquals(2, rows(controller.get()).size)
    }

    @Test
    fun deniedPermissionGoesBackToMain() {
        // No permission is granted here, so setup ends with a permission request, which the next
        // lines answer with denials.
        val activity = Robolectric.buildActivity(AllWifiActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun upGoesBack() {
        val activity = Robolectric.buildActivity(AllWifiActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
