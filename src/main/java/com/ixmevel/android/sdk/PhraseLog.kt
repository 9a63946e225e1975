package com.ixmevel.android.sdk

import android.util.Log

internal object PhraseLog {
    private const val TAG = "Phrase"

    /**
     * All levels share the tag "Phrase", so one logcat filter shows every line.
     */
    fun d(message: String) = Log.d(TAG, message)
    fun i(message: String) = Log.i(TAG, message)
    fun v(message: String) = Log.v(TAG, message)

    /** Very verbose: calls made for every view or menu. */
    fun vv(message: String) = Log.v(TAG, message)
    fun e(message: String, throwable: Throwable) = Log.e(TAG, message, throwable)
}
