// Stand-in for the ad service: no network and nothing drawn. load readies one ad, showNext shows a
// ready ad once (a log line) and leaves the next one to the next load.
package com.talrobex.pipefitterformula

import android.app.Activity
import android.content.Intent
import android.util.Log

object AdsManager {
    private const val TAG = "AdsManager"
    private var ready = false

    @JvmStatic
    fun load(activity: Activity) {
        ready = true
        Log.d(TAG, "ad loaded for ${activity.localClassName}")
    }

    @JvmStatic
    fun showNext(activity: Activity, intent: Intent?) {
        if (!ready) {
            Log.d(TAG, "no ad ready for ${activity.localClassName}")
            return
        }
        ready = false
        Log.d(TAG, "ad shown over ${activity.localClassName}, then ${intent?.component?.shortClassName}")
    }
}
