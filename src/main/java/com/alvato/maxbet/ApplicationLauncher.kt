package com.alvato.maxbet

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

class ApplicationLauncher: Application() {

    override fun onCreate() {
        super.onCreate()
        val conversionDataListener = object : AppsFlyerConversionListener {
            override fun onAttributionFailure(errorMessage: String?) {
            }

            override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>?) {

            }

            override fun onInstallConversionFailure(errorMessage: String?) {

            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {

            }

        }

        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().startTracking(this)
    }


}
