// Stand-in for the SafeDK SDK's logger, which is not served by any package registry here:
// only the member MainActivity calls, writing to the Android log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
