/*
 * Shows nearby Wi-Fi networks in a RecyclerView. On API 23 and up, control passes from
 * checkPermission to onRequestPermissionsResult, then to checkGpsEnabled, and only then to
 * initWifiManager; refusing the permission or tapping Exit opens MainActivity instead.
 * initWifiManager creates the WifiManager, hands it and the list view to a WifiReceiverAllWifi
 * registered for RSSI-change and scan-result broadcasts, and starts a scan. onPause unregisters
 * that receiver and clears the field, and onResume uses the field being null to know when to
 * register again.
 */
package com.dalralix.wifisignal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView

class AllWifiActivity : AppCompatActivity() {
    private lateinit var mainWifi: WifiManager
    private var receiverWifi: WifiReceiverAllWifi? = null
    private lateinit var rv: RecyclerView
    /**
     * Set only when the user taps yes in the location dialog, so onResume can start the scan on
     * return from settings even though mainWifi is still uninitialized.
     */
    private var checkGpsEnabledWasAsked: Boolean = false
    companion object {
        /**
         * Shared by every instance through the companion object; no code in this class reads or
         * writes it.
         */
        var wifiList: MutableList<ScanResult>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setContentView(R.layout.activity_all_wifi)
        this.title = ""

        // From API level 23 on, scan results need the location permission, so those levels wait for
        // it and the location-provider check before scanning. Older levels scan at once.
        if(Build.VERSION.SDK_INT >= 23){
            checkPermission()
        }
        else
            initWifiManager()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true;
    }

    override fun onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this guards pauses before the scan began; nulling the field tells
        // onResume to register again.
        if(receiverWifi!=null) {
            this.unregisterReceiver(receiverWifi)
            receiverWifi = null
        }

        super.onPause()
    }

    override fun onResume() {
        // Once the scan has started, or the user has accepted the location-settings dialog, every
        // later resume re-registers the receiver that onPause removed, without checking the
        // providers again.
        if((checkGpsEnabledWasAsked || ::mainWifi.isInitialized) && receiverWifi == null)
            initWifiManager()
        super.onResume()
    }

    private fun checkGpsEnabled() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val statusOfGPS: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val statusOfNetwork: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // The non-short-circuit or shows the dialog when either provider is off, e.g. GPS on and
        // network off still asks the user.
        if(!statusOfGPS or !statusOfNetwork) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Need your action")
            alertDialog.setMessage("To work this app needs to be enabled geoposition, detected current location by all sources - internet and GPS \"high accuracy\". Enable now?")
            alertDialog.setIcon(android.R.drawable.ic_dialog_info)

            alertDialog.setPositiveButton(android.R.string.yes
            ) { _, _ ->
                checkGpsEnabledWasAsked = true
                val intent = Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                )
                startActivity(intent)
            }

            // Opens MainActivity without finishing this activity, which stays on the back stack.
            alertDialog.setNegativeButton(
                "Exit",
                { dialog, which ->
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                })

            alertDialog.show()
        }
        else
            initWifiManager()
    }

    /**
     * Returns false while a permission request is pending and true when coarse location was
     * already granted and the provider check has run; 11 is the request code matched in
     * onRequestPermissionsResult.
     */
    private fun checkPermission() : Boolean{
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    11);

            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    11);
            }
            return false
        }
        else
            checkGpsEnabled()
        return true
    }

    fun initWifiManager() {
        mainWifi = this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        rv = findViewById(R.id.rv_all_wifi_list)
        // One receiver instance serves both filters, so the single unregisterReceiver call in
        // onPause removes both registrations.
        receiverWifi = WifiReceiverAllWifi(mainWifi, rv)
        registerReceiver(
            receiverWifi,
            IntentFilter(WifiManager.RSSI_CHANGED_ACTION)
        )
        registerReceiver(
            receiverWifi,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        )
        // Results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION broadcast to the
        // receiver, not from this call.
        mainWifi.startScan()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode)
        {
            11 -> {
                // Only the first entry is checked, which matches ACCESS_COARSE_LOCATION in the
                // requested array order; coarse granted but fine denied still continues.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    checkGpsEnabled()
                else
                {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
                return
            }
        }
    }
}
