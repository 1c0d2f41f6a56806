// Stand-in for the AppsFlyer attribution SDK (an ad service, not available here): the listener the app implements.
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>?)
    fun onInstallConversionFailure(errorMessage: String?)
    fun onAppOpenAttribution(attributionData: MutableMap<String, String>?)
    fun onAttributionFailure(errorMessage: String?)
}
