/*
 * Starts MainActivity under Robolectric with the stubbed Remote Config, AppsFlyer and deferred app
 * link services, and checks where it goes. With the user_country flag on and a network, it loads
 * TARGET in its web view with sub_id query parameters taken from attribution data or the deferred
 * link. With the flag off or no network, it starts AndroidLauncher and finishes. The stubs keep
 * their state in singletons and companion objects, so each test sets them before launching and
 * resetServices restores them afterwards.
 */
package com.alvato.maxbet

import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import com.appsflyer.AppsFlyerLib
import com.facebook.applinks.AppLinkData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * The Robolectric application for the current test; the first test expects it to be the app's
     * ApplicationLauncher.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test because the stub services are process-wide. Without it, a flag or
     * conversion data set by one test would carry into the next, such as the Non-organic data set
     * at the end of the organic test.
     */
    @After
    fun resetServices() {
        FirebaseRemoteConfig.serverValues.clear()
        AppLinkData.deferredTargetUri = null
        AppsFlyerLib.getInstance().conversionData = mapOf("af_status" to "Organic")
    }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() runs create, start and resume. Idling the main looper then runs whatever work is
        // still queued, so the activity has reached its web page or its game before the test
        // checks.
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    /**
     * The last URL the activity's web view was asked to load, as recorded by Robolectric's shadow.
     */
    private fun campaignUrl(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl

    /**
     * AppsFlyer is started by the Application itself, before any activity runs. The stub records
     * the key from the string resource and the application passed to startTracking.
     */
    @Test
    fun applicationStartsAttributionWithDevKey() {
        assertTrue(app is ApplicationLauncher)
        assertEquals(app.getString(R.string.appsflyer_dev_key), AppsFlyerLib.getInstance().devKey)
        assertSame(app, AppsFlyerLib.getInstance().trackedApplication)
    }

    /**
     * With the flag on and the stub's default Organic data, the URL carries the install's
     * AppsFlyer id as sub_id_10 and the status as sub_id_3. Finishing the page hides the progress
     * bar and leaves exactly one daily repeating alarm. The second launch gets Non-organic data,
     * yet its URL is unchanged, so the first conversion data is stored and reused.
     */
    @Test
    fun organicInstallOpensCampaignPageAndKeepsItsData() {
        FirebaseRemoteConfig.serverValues["user_country"] = true
        val activity = launch()
        // getAppsFlyerUID creates the id on its first call and stores it, so the test and the
        // activity read the same value.
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app)
        val url = "$TARGET?sub_id_10=$uid&sub_id_3=Organic"
        assertEquals(url, campaignUrl(activity))
        assertTrue(activity.webView.settings.javaScriptEnabled && activity.webView.settings.domStorageEnabled)
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, url)
        assertEquals(View.GONE, activity.progressBar.visibility)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.single().interval)

        // A later start uses the stored data without asking again
        AppsFlyerLib.getInstance().conversionData = mapOf("af_status" to "Non-organic", "media_source" to "m", "campaign" to "c")
        assertEquals(url, campaignUrl(launch()))
    }

    /**
     * Non-organic data adds sub_id_4 from media_source and sub_id_5 from campaign (here ads_net
     * and spring), and no sub_id_3.
     */
    @Test
    fun nonOrganicInstallAddsMediaSourceAndCampaign() {
        FirebaseRemoteConfig.serverValues["user_country"] = true
        AppsFlyerLib.getInstance().conversionData =
            mapOf("af_status" to "Non-organic", "media_source" to "ads_net", "campaign" to "spring")
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app)
        assertEquals("$TARGET?sub_id_10=$uid&sub_id_4=ads_net&sub_id_5=spring", campaignUrl(launch()))
    }

    /**
     * The deferred link's query is appended after sub_id_10 exactly as it stands, so fb%20ad stays
     * percent-encoded. The same raw query is saved under FACEBOOK_DATA_KEY in the PREF
     * preferences.
     */
    @Test
    fun deferredAppLinkQueryIsUsedAndStored() {
        FirebaseRemoteConfig.serverValues["user_country"] = true
        AppLinkData.deferredTargetUri = Uri.parse("maxbet://open?sub_id_1=fb%20ad&sub_id_2=x")
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app)
        assertEquals("$TARGET?sub_id_10=$uid&sub_id_1=fb%20ad&sub_id_2=x", campaignUrl(launch()))
        assertEquals("sub_id_1=fb%20ad&sub_id_2=x",
            app.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(FACEBOOK_DATA_KEY, ""))
    }

    /**
     * On the game path, the next started activity is AndroidLauncher and the launching activity is
     * finishing.
     */
    private fun assertGameStarted(activity: MainActivity) {
        assertEquals(AndroidLauncher::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /**
     * No flag is set, so the stub's getBoolean returns false for user_country and the game starts.
     */
    @Test
    fun flagOffStartsGame() {
        assertGameStarted(launch())
    }

    /**
     * Even with the flag on, a null active network makes the activity start the game instead of
     * loading the page.
     */
    @Test
    fun offlineStartsGame() {
        FirebaseRemoteConfig.serverValues["user_country"] = true
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertGameStarted(launch())
    }
}
