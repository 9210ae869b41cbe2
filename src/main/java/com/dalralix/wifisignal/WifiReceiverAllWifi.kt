/*
 * On each scan-results broadcast, stores the scan list in AllWifiActivity.wifiList and shows it in
 * the given RecyclerView. The first broadcast attaches a linear layout and AllWifiAdapter; later
 * ones swap the list and refresh.
 */
package com.dalralix.wifisignal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.dalralix.wifisignal.Adapters.AllWifiAdapter

class WifiReceiverAllWifi(private val mainWifi: WifiManager, private val rv: RecyclerView) : BroadcastReceiver() {

    var recyclerView: RecyclerView? = null
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var adapter: RecyclerView.Adapter<*>


    override fun onReceive(c: Context, intent: Intent) {
        AllWifiActivity.wifiList = mainWifi.scanResults

        // A null recyclerView marks the first run; adapter and layoutManager are set only here,
        // and the else branch relies on the adapter.
        if (recyclerView == null){
            recyclerView = rv
            layoutManager = LinearLayoutManager(c)
            adapter = AllWifiAdapter(c)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = layoutManager
        }else{
            AllWifiActivity.wifiList!!.clear()
            AllWifiActivity.wifiList = mainWifi.scanResults
            adapter.notifyDataSetChanged()
        }
    }
}
