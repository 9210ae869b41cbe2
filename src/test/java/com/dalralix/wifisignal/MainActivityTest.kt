/*
 * Checks MainActivity's connection screen under Robolectric. setUp installs a local echo server as
 * the JVM's HTTP proxy and gives the shadowed WifiManager one connection, which each test reads
 * back from the views, the signal arc or the ad request. Answers from another thread are awaited
 * with idleUntil, and broadcasts are delivered by idling the main looper. Consent state is written
 * to the consent stub before each launch.
 */
package com.dalralix.wifisignal

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.shinelw.library.ColorArcProgressBar
import com.sun.net.httpserver.HttpServer
import ipecho.IpEchoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)
    private val consent = ConsentInformation.getInstance(app)
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // The echo server answers the external-address request with the caller's address, so the
        // expected external IP is 127.0.0.1. tearDown stops the server so each test gets a fresh
        // port.
        server = IpEchoServer.startAsProxy()
        shadowOf(wifi).setConnectionInfo(connection("Home", -70, 2437, 72))
    }

    @After
    fun tearDown() = server.stop(0)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun level(activity: MainActivity) = activity.findViewById<ColorArcProgressBar>(R.id.bar1).currentValue

    /**
     * Reads the npa flag from the AdMobAdapter extras of the last ad request. Null means there is
     * no such bundle or key, and the !! fails if no ad was loaded at all.
     */
    private fun npa(activity: MainActivity) =
        activity.findViewById<AdView>(R.id.adView).lastRequest!!.networkExtras[AdMobAdapter::class.java]?.getString("npa")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showsTheConnection() {
        val activity = launch()
        // The title is expected with quotes around the SSID.
        assertEquals("\"Home\"", activity.title)
        assertEquals("-70dbm", text(activity, R.id.tv_signal_strength))
        assertEquals("-70dbm", text(activity, R.id.tw_signal_strength_2))
        assertEquals("72Mbps", text(activity, R.id.tv_speed_mbps))
        assertEquals("6", text(activity, R.id.tv_channel))
        assertEquals("2437MHz", text(activity, R.id.tv_frequency))
        assertEquals("02:00:00:12:34:56", text(activity, R.id.tv_mac))
        // The local address must be IPv4 and not loopback.
        assertFalse(text(activity, R.id.tv_ip).let { it.contains(':') || it.startsWith("127.") })
        // 66 matches calculateSignalLevel(-70, 100), that is (−70 + 100) × 99 / 45.
        assertEquals(66f, level(activity))
    }

    @Test
    fun showsTheExternalAddressOrNoneWhenTheRequestFails() {
        val activity = launch()
        idleUntil { text(activity, R.id.tv_ip_external).isNotEmpty() }
        assertEquals("127.0.0.1", text(activity, R.id.tv_ip_external))
        // With the server stopped, the proxy settings still point at its port, so the request
        // fails. idleUntil { false } waits the full five seconds before the check that the field
        // stays empty.
        server.stop(0)
        val failed = launch()
        idleUntil { false }
        assertEquals("", text(failed, R.id.tv_ip_external))
    }

    @Test
    fun offlineAsksNoAddressAndLoadsNoAd() {
        // A null active network means offline; the consent stub then also fails its update, and no
        // ad request may be made.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = launch()
        idleUntil { false }
        assertEquals("", text(activity, R.id.tv_ip_external))
        assertNull(activity.findViewById<AdView>(R.id.adView).lastRequest)
    }

    @Test
    fun arcFollowsRssiAndScanBroadcastsAfterAPause() {
        // Pause and resume come first, so the receivers registered again on resume are the ones
        // tested.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume().get()
        shadowOf(wifi).setConnectionInfo(connection("Home", -55, 2437, 72))
        app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        idle()
        // -55 dBm is the top of the range, so the arc reads 99; the scan broadcast below must
        // refresh the arc too, with -85 giving 33.
        assertEquals(99f, level(activity))
        shadowOf(wifi).setConnectionInfo(connection("Home", -85, 2437, 72))
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        idle()
        assertEquals(33f, level(activity))
    }

    @Test
    fun wifiOffAsksToEnableIt() {
        wifi.setWifiEnabled(false)
        launch()
        // The wifi prompt is a support-library dialog, found through ShadowDialog, while the
        // consent form below is a platform AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun wifiItemOpensWifiSettings() {
        val activity = launch()
        activity.findViewById<View>(R.id.icon_wifi).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun cardAndArcOpenTheOtherScreens() {
        val activity = launch()
        activity.findViewById<View>(R.id.iv_find_better_wifi).performClick()
        // nextStartedActivity takes each started intent off the queue, so the second check sees
        // only the arc's start.
        assertEquals(AllWifiActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.bar1).performClick()
        assertEquals(MoreInfoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedConsentDecidesTheAdRequest() {
        // In the EEA, a stored non-personalized status gives npa=1 and a personalized one gives
        // none. Outside the EEA, no npa is expected whatever the status.
        consent.isRequestLocationInEeaOrUnknown = true
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        assertEquals("1", npa(launch()))
        consent.setConsentStatus(ConsentStatus.PERSONALIZED)
        assertNull(npa(launch()))
        consent.isRequestLocationInEeaOrUnknown = false
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        assertNull(npa(launch()))
    }

    @Test
    fun consentFormChoiceDecidesTheAdRequest() {
        consent.isRequestLocationInEeaOrUnknown = true
        val first = launch()
        // No status is stored, so the form is shown. Its negative button stands for
        // non-personalized ads and its positive one for personalized, and idle() lets the close
        // callback load the ad.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("1", npa(first))
        val second = launch()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(npa(second))
    }
}
