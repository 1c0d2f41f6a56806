// Stand-in for Firebase Remote Config (its client is not served, its server is remote): only the members the app calls.
// serverValues plays the server: it holds no values (every flag off) unless a test sets them.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var fetched: Map<String, Boolean> = emptyMap()
    private var active: Map<String, Boolean> = emptyMap()

    fun fetch(): Task<Void> {
        fetched = HashMap(serverValues)
        return Tasks.forResult(null)
    }

    fun activateFetched(): Boolean {
        active = fetched
        return true
    }

    fun getBoolean(key: String): Boolean = active[key] ?: false

    companion object {
        val serverValues = mutableMapOf<String, Boolean>()
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
