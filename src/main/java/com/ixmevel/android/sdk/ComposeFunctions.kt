/*
 * Phrase wraps the current context with Phrase.wrapContext and provides it through
 * LocalPhraseContext, and optionally through LocalContext, for its content; phraseString reads
 * strings from whatever LocalPhraseContext currently holds.
 */
package com.ixmevel.android.sdk

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

@Composable
fun Phrase(contextWrapping: Boolean = true, content: @Composable () -> Unit) {
    val phraseContext = Phrase.wrapContext(LocalContext.current)

    // When contextWrapping is false, only LocalPhraseContext gets the wrapped context, and
    // LocalContext keeps the outer one.
    CompositionLocalProvider(
        *(arrayOf(LocalPhraseContext provides phraseContext) +
            if (contextWrapping) arrayOf(LocalContext provides phraseContext) else arrayOf()),
        content = content,
    )
}

@Composable
fun phraseString(@StringRes id: Int, vararg arguments: Any): String {
    val context = LocalPhraseContext.current
    return if (arguments.isEmpty()) {
        context.getString(id)
    } else {
        context.getString(id, *arguments)
    }
}
