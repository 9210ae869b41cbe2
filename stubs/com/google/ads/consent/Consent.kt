// Stand-in for the ad consent SDK, which is not rebuilt here. The status that is set is kept in the
// app's preferences and handed back by requestConsentInfoUpdate, which fails with no connected
// network; whether the request comes from the EEA or unknown is a setting kept beside it. The form
// is a dialog with a button for each option its builder asked for, and reports the choice on close.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}

    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    var isRequestLocationInEeaOrUnknown: Boolean
        get() = prefs.getBoolean("eea", false)
        set(value) = prefs.edit().putBoolean("eea", value).apply()

    fun setConsentStatus(status: ConsentStatus) = prefs.edit().putString("status", status.name).apply()

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network == null || !network.isConnected)
            listener.onFailedToUpdateConsentInfo("No connected network")
        else
            listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", null) ?: "UNKNOWN"))
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}

class ConsentForm private constructor(private val builder: Builder) {
    fun load() {
        builder.listener?.onConsentFormLoaded()
    }

    fun show() {
        val dialog = AlertDialog.Builder(builder.context)
            .setTitle("Ads consent")
            .setMessage("Privacy policy: ${builder.privacyUrl}")
            .setCancelable(false)
        if (builder.personalized)
            dialog.setPositiveButton("Personalized ads") { _, _ -> close(ConsentStatus.PERSONALIZED) }
        if (builder.nonPersonalized)
            dialog.setNegativeButton("Non-personalized ads") { _, _ -> close(ConsentStatus.NON_PERSONALIZED) }
        dialog.show()
        builder.listener?.onConsentFormOpened()
    }

    private fun close(status: ConsentStatus) {
        builder.listener?.onConsentFormClosed(status, false)
    }

    class Builder(val context: Context, val privacyUrl: URL) {
        var listener: ConsentFormListener? = null
        var personalized = false
        var nonPersonalized = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { personalized = true }

        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }

        fun build() = ConsentForm(this)
    }
}
