/*
 * On each broadcast it is registered for, reads the current connection's RSSI, scales it to a
 * level from 0 to 99 and shows it on the arc progress bar.
 */
package com.dalralix.wifisignal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.shinelw.library.ColorArcProgressBar

class WifiReceiverCurrent(val mainWifi: WifiManager, val colorArcProgressBar: ColorArcProgressBar) : BroadcastReceiver() {

    override fun onReceive(c: Context, intent: Intent) {
            val info = mainWifi.connectionInfo
            val quality: Float = WifiManager.calculateSignalLevel(info.rssi, 100).toFloat()
            colorArcProgressBar.setCurrentValues(quality)
    }
}
