// Stand-in for Facebook's deferred app links (an ad service, not available here): only the members the app calls.
// This install has no deferred link unless a test sets deferredTargetUri.
package com.facebook.applinks

import android.app.Activity
import android.content.Context
import android.net.Uri

class AppLinkData private constructor(val targetUri: Uri?) {

    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        var deferredTargetUri: Uri? = null

        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            completionHandler.onDeferredAppLinkDataFetched(deferredTargetUri?.let { AppLinkData(it) })
        }

        @JvmStatic
        fun createFromActivity(activity: Activity): AppLinkData? =
            activity.intent?.data?.let { AppLinkData(it) }
    }
}
