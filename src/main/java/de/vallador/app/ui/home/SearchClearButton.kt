/*
 * Composable button that is emitted only while isClearIconShown reports true for showClearIcon; a
 * tap writes an empty string into the query through writeQuery.
 */
package de.vallador.app.ui.home

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource

import de.vallador.app.R

class SearchClearButton(
    private val query: MutableState<String>,
    private val showClearIcon: MutableState<Boolean>
) {

    @Composable operator fun invoke() {
        if (showClearIcon.isClearIconShown()) {
            IconButton(
                onClick = { query.writeQuery("") }
            ) {
                // With a null content description, accessibility services get no label for this
                // icon.
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null,
                )
            }
        }
    }
}
