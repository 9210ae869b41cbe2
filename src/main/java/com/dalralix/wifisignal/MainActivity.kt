/*
 * Shows details of the current Wi-Fi connection and loads a banner ad once the user's consent
 * status is known. onCreate binds the views, starts the consent check and either fills the screen
 * and title from the connection or asks the user to turn Wi-Fi on. levelCurrentWifi reads the
 * WifiManager connection info into the text views and the arc bar, and it is run once per
 * onCreate. While the activity is resumed, WifiReceiverCurrent gets scan-result and RSSI-change
 * broadcasts with the same WifiManager and bar. Each consent path ends in one of the
 * mAdView.loadAd calls, with or without the non-personalized extra.
 */
package com.dalralix.wifisignal

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.github.kittinunf.fuel.httpGet
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.shinelw.library.ColorArcProgressBar
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections

class MainActivity : AppCompatActivity() {
    /**
     * Kept in a field so the load listener can show the same form once loading finishes.
     */
    private var form: ConsentForm? = null
    private lateinit var mAdView: AdView
    private lateinit var mainWifi: WifiManager
    private lateinit var tvSst: TextView
    private lateinit var tvSst2: TextView
    private lateinit var tvChannel: TextView
    private lateinit var tvMac: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var tvIp: TextView
    private lateinit var tvIpExternal: TextView
    private lateinit var tvFrequency: TextView
    private lateinit var currentReceiverWifi: WifiReceiverCurrent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mAdView = findViewById(R.id.adView)

        // mAdView must already be assigned here, because each consent path ends in mAdView.loadAd.
        // Those calls come later through callbacks.
        requestConsent()

        mainWifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val bar: ColorArcProgressBar = findViewById(R.id.bar1)
        // The receiver gets the same bar instance that levelCurrentWifi later updates.
        currentReceiverWifi = WifiReceiverCurrent(mainWifi, bar)

        tvSst = findViewById(R.id.tv_signal_strength)
        tvSst2 = findViewById(R.id.tw_signal_strength_2)
        tvChannel = findViewById(R.id.tv_channel)
        tvMac = findViewById(R.id.tv_mac)
        tvSpeed = findViewById(R.id.tv_speed_mbps)
        tvIp = findViewById(R.id.tv_ip)
        tvIpExternal = findViewById(R.id.tv_ip_external)
        tvFrequency = findViewById(R.id.tv_frequency)
        // If Wi-Fi is off, the text views stay empty and only the dialog appears. Nothing refills
        // them when the user comes back from settings, because this branch runs only in onCreate.
        if (mainWifi.isWifiEnabled)
            title = levelCurrentWifi()
        else
            promptEnableWIFI()
        val btFindBestWifi = findViewById<CardView>(R.id.iv_find_better_wifi)
        btFindBestWifi.setOnClickListener {
            val i = Intent(this, AllWifiActivity::class.java)
            startActivity(i)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.wifi, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Matches the item by its title text, not by its id.
        if (item?.title == "icon_wifi") {
            ContextCompat.startActivity(
                this, Intent(Settings.ACTION_WIFI_SETTINGS),
                null
            )
        }
        return super.onOptionsItemSelected(item)

    }


    override fun onPause() {
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, and the lifecycle order onResume before
        // onPause keeps the two in step.
        unregisterReceiver(currentReceiverWifi)
        super.onPause()
    }

    override fun onResume() {
        // Registered separately for scan results and RSSI changes, so one receiver handles both
        // actions.
        registerReceiver(
            currentReceiverWifi,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        )
        registerReceiver(
            currentReceiverWifi,
            IntentFilter(WifiManager.RSSI_CHANGED_ACTION)
        )
        super.onResume()
    }

    /**
     * True for any connected active network, so mobile data alone also allows the external address
     * request.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private fun levelCurrentWifi(): String {

        // The external address is only fetched while a network is connected, and the text is
        // filled in later by the async callback; a failed request leaves it empty.
        if (isNetworkAvailable()) {
            val externalIpLink = "http://ipv4bot.whatismyipaddress.com/"
            externalIpLink.httpGet().responseString { _, _, result ->
                tvIpExternal.text = result.component1()
            }
        }
        val wifiInfo = mainWifi.connectionInfo
        val bar: ColorArcProgressBar = findViewById(R.id.bar1)


        bar.setOnClickListener {
            val intent = Intent(this, MoreInfoActivity::class.java)
            startActivity(intent)
        }
        // Maps the RSSI onto a level from 0 to 99 for the arc bar, while the text views show the
        // raw dBm value.
        val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
        bar.setCurrentValues(level)

        tvSst.text = "${wifiInfo.rssi}dbm"


        tvSst2.text = "${wifiInfo.rssi}dbm"

        tvSpeed.text = "${wifiInfo.linkSpeed}Mbps"

        tvIp.text = getIPAddress(true)

        tvMac.text = wifiInfo.macAddress
        // The frequency is in MHz. A value that getChannel does not list shows as channel 0.
        tvChannel.text = getChannel(wifiInfo.frequency).toString()
        tvFrequency.text = "${wifiInfo.frequency}MHz"

        // The SSID becomes the activity title through the caller in onCreate.
        return wifiInfo.ssid.toString()
    }


    //Get your phone IP
    private fun getIPAddress(useIPv4: Boolean): String {
        try {
            // Interfaces and addresses are scanned in enumeration order, and the first
            // non-loopback address of the requested family wins.
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr
                            }
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop IPv6 zone suffix
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return if (delim < 0) sAddr.uppercase() else sAddr.substring(
                                    0,
                                    delim
                                ).uppercase()
                            }
                        }

                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // Returned when no address matches or when any exception is thrown while enumerating.
        return ""
    }

    /**
     * The positive button opens the system Wi-Fi settings without closing this activity. "Exit"
     * ends the whole process.
     */
    private fun promptEnableWIFI() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder
            .setTitle("Info")
            .setMessage("Enable wifi connection. Enable now?")
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("ENABLE") { dialog, _ ->
                ContextCompat.startActivity(
                    this, Intent(Settings.ACTION_WIFI_SETTINGS),
                    null
                )
            }
            .setNeutralButton("Exit") { _, _ ->
                System.exit(0)
            }
        alertDialogBuilder.show()

    }


    /**
     * Only reached when the status is UNKNOWN inside the EEA or an unknown location. Loading runs
     * asynchronously, and the listener shows the form when loading completes.
     */
    private fun formBuilder() {
        val privacyUrl = URL("https://privacy.example/wifiMonitoring_privacy_policy.html")
        form = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                // Shows the form only after loading, since a form that has not loaded cannot be
                // shown.
                override fun onConsentFormLoaded() {
                    //Consent form loaded
                    form?.show()
                }

                override fun onConsentFormOpened() {
                    //Consent form is open
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?
                ) {
                    //Consent form was closed
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        // "npa" set to "1" asks AdMob for non-personalized ads. Any other closed
                        // status, including a null status, gets a plain request.
                        val extras = Bundle()
                        extras.putString("npa", "1")
                        val adRequest = AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                            .build()
                        mAdView.loadAd(adRequest)
                    } else {
                        val adRequest = AdRequest.Builder().build()
                        mAdView.loadAd(adRequest)
                    }
                }

                // On a form error no ad request is made, so the banner stays empty.
                override fun onConsentFormError(errorDescription: String?) {
                    //Consent form error
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()

        // load() must come after build(), because the listener reads the form field set by that
        // assignment.
        form?.load()
    }

    private fun requestConsent() {
        // The status update is asynchronous. Ads load only inside the callback, never directly
        // from onCreate.
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    if (consentInformation.isRequestLocationInEeaOrUnknown) {
                        // Outside the EEA the stored status is ignored and personalized ads are
                        // always requested.
                        when (consentStatus) {
                            ConsentStatus.PERSONALIZED -> showPersonalizedAds()
                            ConsentStatus.NON_PERSONALIZED -> showNonPersonalizedAds()
                            ConsentStatus.UNKNOWN -> formBuilder()
                        }
                    } else {
                        showPersonalizedAds()
                    }
                }

                // When the update fails, no ad is loaded for this activity instance.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    // User's consent status failed to update.
                }
            })
    }

    private fun showPersonalizedAds() {
        // Stores the status before the request, so the SDK keeps it for later checks.
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

    }

    private fun showNonPersonalizedAds() {
        // Same request as the NON_PERSONALIZED branch of the form listener, but it also saves the
        // status.
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        val extras = Bundle()
        extras.putString("npa", "1")
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        mAdView.loadAd(adRequest)

    }

    /**
     * Maps a 2.4 GHz frequency in MHz to a channel number from 1 to 13. Each channel accepts three
     * values spaced 11 apart, so 2426, 2437 and 2448 all give 6. Any other value returns 0,
     * including values in between, such as 2413.
     */
    private fun getChannel(x: Int): Int {
        return when (x) {
            2401, 2412, 2423 -> 1
            2406, 2417, 2428 -> 2
            2411, 2422, 2433 -> 3
            2416, 2427, 2438 -> 4
            2421, 2432, 2443 -> 5
            2426, 2437, 2448 -> 6
            2431, 2442, 2453 -> 7
            2436, 2447, 2458 -> 8
            2441, 2452, 2463 -> 9
            2446, 2457, 2468 -> 10
            2451, 2462, 2473 -> 11
            2456, 2467, 2478 -> 12
            2461, 2472, 2483 -> 13
            else -> 0

        }
    }
}
