// Stand-in for Firebase's Kotlin entry point (not served here): initialize makes the default app.
package com.google.firebase.ktx

import android.content.Context
import com.google.firebase.FirebaseApp

object Firebase

fun Firebase.initialize(context: Context): FirebaseApp = FirebaseApp.initializeApp(context)
