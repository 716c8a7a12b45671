// Stand-in for the analytics SDK's app registry (not served here): the apps registered in this
// process.
package apps

import android.content.Context

class App(val name: String, val context: Context)

object AppRegistry {
    private val apps = mutableListOf<App>()

    fun getApps(context: Context): List<App> = synchronized(apps) { apps.toList() }

    fun register(app: App) = synchronized(apps) { apps.add(app) }
}
