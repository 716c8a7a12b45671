// Stand-in for Firebase's app registry (not served here): the apps made in this process.
package com.google.firebase

import android.content.Context

class FirebaseApp(val name: String, val context: Context) {
    /**
     * Each initializeApp call adds another default app here; Firebase returns the existing default
     * app instead.
     */
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        /** Makes the default app and registers it. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp("[DEFAULT]", context.applicationContext).also { synchronized(apps) { apps.add(it) } }
    }
}
