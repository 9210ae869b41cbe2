/*
 * Shows each Wi-Fi scan result in AllWifiActivity.wifiList as one RecyclerView row.
 * onCreateViewHolder inflates a row, and the ViewHolder keeps its progress bar and text views.
 * onBindViewHolder then fills them from the scan result at that position. Both the row count and
 * the row content are read live from that shared list, so it must be non-null whenever the adapter
 * is queried.
 */
package com.dalralix.wifisignal.Adapters

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dalralix.wifisignal.AllWifiActivity
import com.dalralix.wifisignal.R

class AllWifiAdapter(context: Context) : RecyclerView.Adapter<AllWifiAdapter.ViewHolder>() {

    var context: Context = context

    class ViewHolder (itemView: View, context: Context) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var context : Context = context
        val pbSignal: ProgressBar = itemView.findViewById(R.id.pb_horizontal)
        val titleOneItemTextView: TextView = itemView.findViewById(R.id.tv_name_connection)
        val tvEmode : TextView = itemView.findViewById(R.id.tv_e_mode)
        val tvChannelLevel : TextView = itemView.findViewById(R.id.tv_chanel_level)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllWifiAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the row's layout params resolve.
        val view : View = LayoutInflater.from(context).inflate(R.layout.one_item_all_wifi_list, parent, false)
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return AllWifiActivity.wifiList!!.size
    }

    override fun onBindViewHolder(holder: AllWifiAdapter.ViewHolder, position: Int) {

        var scanResult: ScanResult = AllWifiActivity.wifiList!![position]
        holder.titleOneItemTextView.text = scanResult.SSID + " [" + scanResult.BSSID + "]"
        // Converts the RSSI in dBm into one of 100 levels (0 to 99), which becomes the bar's fill.
        holder.pbSignal.progress = WifiManager.calculateSignalLevel(scanResult.level,100)
        holder.tvChannelLevel.text = "Channel: ${getChannel(scanResult.frequency)} (${scanResult.frequency}MHz)"
        holder.tvEmode.text = "Enecription Mode: ${scanResult.capabilities}"
    }

    // Maps a 2.4 GHz frequency in MHz to its channel number, 0 if unknown
    private fun getChannel(frequency : Int) : Int{
        var chanel = 0

        // Each channel matches three frequencies 11 MHz apart; for example 2426, 2437 and 2448 all
        // give 6. Any other value, such as a 5 GHz 5180, leaves 0, so the row prints "Channel: 0".
        when (frequency) {

            2401, 2412, 2423 ->
                chanel = 1
            2406, 2417, 2428 ->
                chanel = 2
            2411, 2422, 2433 ->
                chanel = 3
            2416, 2427, 2438 ->
                chanel = 4
            2421, 2432, 2443 ->
                chanel = 5
            2426, 2437, 2448 ->
                chanel = 6
            2431, 2442, 2453 ->
                chanel = 7
            2436, 2447, 2458 ->
                chanel = 8
            2441, 2452, 2463 ->
                chanel = 9
            2446, 2457, 2468 ->
                chanel = 10
            2451, 2462, 2473 ->
                chanel = 11
            2456, 2467, 2478 ->
                chanel = 12
            2461, 2472, 2483 ->
                chanel = 13

        }

        return chanel
    }
}
