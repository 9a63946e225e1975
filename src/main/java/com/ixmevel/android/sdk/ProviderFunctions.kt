/*
 * Composition local carrying a Context; reading it where none is provided throws
 * IllegalStateException.
 */
package com.ixmevel.android.sdk

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalPhraseContext = staticCompositionLocalOf<Context> {
    error("CompositionLocal LocalPhrase not present")
}
