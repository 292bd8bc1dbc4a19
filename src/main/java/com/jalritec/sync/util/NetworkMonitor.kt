/*
 * Reads the capabilities of the active network at each call; nothing is cached or listened to.
 */
package com.jalritec.sync.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Whether uploads may run now. A phone hotspot reaches the controller as Wi-Fi, so it counts as
 * Wi-Fi.
 */
class NetworkMonitor(context: Context) {

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    private fun capabilities(): NetworkCapabilities? =
        connectivity?.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }

    fun isWifiConnected(): Boolean =
        capabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    /** Any connection with internet, or only Wi-Fi when [wifiOnly]. */
    fun canSync(wifiOnly: Boolean): Boolean {
        // No active network gives false. After that, internet is required, and Wi-Fi only when
        // wifiOnly is true. A Wi-Fi link without internet fails both ways, and mobile data passes
        // only when wifiOnly is false.
        val caps = capabilities() ?: return false
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false
        return !wifiOnly || caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
