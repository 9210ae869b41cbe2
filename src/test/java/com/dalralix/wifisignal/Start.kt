/*
 * Runs the app's launcher activity with the wifi state, connection values and EEA flag taken from
 * system properties. It waits for the external address from the local echo server, then prints the
 * title, the shown texts, the arc value and the ad extras of the window and of any open dialog.
 * The same file holds connection() and idleUntil, which the other tests use.
 */
package com.dalralix.wifisignal

import android.app.Activity
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdView
import com.shinelw.library.ColorArcProgressBar
import ipecho.IpEchoServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Starts the app as the phone would: `mvn -q test -Dtest=Start -Dwifi=on -Dssid=Home -Drssi=-55
 * -Dfrequency=2437 -Dspeed=72 -Deea=false`, then prints the screen's title and the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = IpEchoServer.startAsProxy()
        // Only the exact value true counts as EEA; an absent property means false.
        ConsentInformation.getInstance(app).isRequestLocationInEeaOrUnknown = System.getProperty("eea") == "true"
        val wifi = app.getSystemService(WifiManager::class.java)
        wifi.setWifiEnabled(System.getProperty("wifi", "on") == "on")
        // Integer.getInteger falls back to the default when the property is missing or not a
        // number.
        shadowOf(wifi).setConnectionInfo(connection(System.getProperty("ssid", "Home"), Integer.getInteger("rssi", -55),
            Integer.getInteger("frequency", 2437), Integer.getInteger("speed", 72)))
        // The launcher activity comes from the manifest's launch intent, not from a fixed class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.tv_ip_external).text.isNotEmpty() }
        println("title: ${activity.title}")
        print(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.let { print(it.window!!.decorView) }
        server.stop(0)
    }

    private fun print(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty())
            // Views with a positive id are prefixed by their resource entry name; others, such as
            // those with View.NO_ID, print the text alone.
            println((if (view.id > 0) view.resources.getResourceEntryName(view.id) + ": " else "") + view.text)
        if (view is AdView) println("adView: " + (view.lastRequest?.networkExtras?.values ?: "no ad"))
        if (view is ColorArcProgressBar) println("bar1: ${view.currentValue}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}

/** A WifiInfo as the phone reports the connection. */
fun connection(ssid: String, rssi: Int, frequency: Int, speed: Int) = ShadowWifiInfo.newInstance().also {
    val info = shadowOf(it)
    info.setSSID(ssid)
    info.setRssi(rssi)
    info.setFrequency(frequency)
    info.setLinkSpeed(speed)
    // The MAC is fixed, and MainActivityTest expects this exact text.
    info.setMacAddress("02:00:00:12:34:56")
}

/** Runs the main looper until done() or about five seconds, for answers that come from another thread. */
fun idleUntil(done: () -> Boolean) {
    // Fifty rounds with 100 ms sleeps give about five seconds. On timeout it returns quietly, so
    // callers check the result themselves.
    for (i in 1..50) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(100)
    }
}
