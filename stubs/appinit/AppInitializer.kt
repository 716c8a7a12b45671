// Stand-in for the analytics SDK's initialiser (not served here): makes the default app and
// registers it.
package appinit

import android.content.Context
import apps.App
import apps.AppRegistry

object AppInitializer

fun AppInitializer.initialize(context: Context): App =
    App("[DEFAULT]", context.applicationContext).also(AppRegistry::register)
