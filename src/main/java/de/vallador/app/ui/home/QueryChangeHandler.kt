/*
 * Text-change callback passing each new text into query through writeQuery.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState

class QueryChangeHandler(val query: MutableState<String>): (String) -> Unit {
    override fun invoke(text: String) {
        query.writeQuery(text)
    }

}
