// Stand-in for the AppsFlyer attribution SDK (an ad service, not available here): only the members the app calls.
// There is no attribution server: this install's conversion data is Organic unless a test sets other data.
package com.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var trackedApplication: Application? = null
        private set
    var conversionData: Map<String, String> = mapOf("af_status" to "Organic")
    private var initListener: AppsFlyerConversionListener? = null

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        initListener = listener
        return this
    }

    fun startTracking(application: Application) {
        trackedApplication = application
        initListener?.onInstallConversionDataLoaded(conversionData.toMutableMap())
    }

    // The launch's deep link would go to the attribution server; there is none here.
    fun sendDeepLinkData(activity: Activity) {}

    // Made once per install and kept in the app's own preferences
    fun getAppsFlyerUID(context: Context): String {
        val prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
        return prefs.getString("uid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uid", it).apply()
        }
    }

    // The data is handed over at once, so no listener is kept
    fun registerConversionListener(context: Context, listener: AppsFlyerConversionListener) {
        listener.onInstallConversionDataLoaded(conversionData.toMutableMap())
    }

    fun unregisterConversionListener() {}

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
