/*
 * Renders a search screen made of a text field and a result area whose content depends on the
 * query, the loading flag and the predictions the caller passes in. AutoCompleteTextView owns no
 * query state: text edits, clears and item taps are passed back through callbacks, and the caller
 * sends the new query and predictions down again. QuerySearch draws the field, shows the keyboard
 * when the field gains focus and can request focus once when it enters composition. The result
 * area picks one of four states: progress, a hint for short queries, a clickable list or a
 * no-results message.
 */
package de.vallador.app.ui.components.autocomplete

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.ProgressOverlay
import de.vallador.app.ui.login.platform.SearchPlatformEmptyState
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import dev.jeziellago.compose.markdowntext.AutoSizeConfig
import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * Generic over the prediction type T, so the component never looks inside an item; itemContent
 * draws each row and onItemClick gets the same object back.
 */
@Composable
fun <T> AutoCompleteTextView(
    modifier: Modifier,
    query: String,
    queryLabel: String,
    showProgress: Boolean = false,
    requestFocusOnInit: Boolean = true,
    onQueryChanged: (String) -> Unit = {},
    predictions: List<T>,
    onDoneActionClick: () -> Unit = {},
    onItemClick: (T) -> Unit = {},
    onClearPressed: () -> Unit = {},
    itemContent: @Composable (prediction: T) -> Unit = {}
) {
    val view = LocalView.current
    // Remembered so the list keeps its scroll position across recompositions caused by new
    // predictions.
    val scrollState = rememberLazyListState()
    val focusManager = LocalFocusManager.current

    // The field and divider take their natural height, and the inner Column fills whatever space
    // remains below them.
    Column(modifier = modifier) {
        // Results are only evaluated once the query has at least 3 characters
        QuerySearch(
            modifier = Modifier.padding(horizontal = 20.dp),
            query = query,
            label = queryLabel,
            isError =  !showProgress && query.length >= 3 && predictions.isEmpty(),
            requestFocusOnInit = requestFocusOnInit,
            onDoneActionClick = {
                focusManager.clearFocus()
                onDoneActionClick()
            },
            onClearPressed = onClearPressed,
            onQueryChanged = onQueryChanged,
        )

        Divider(
            color = AppTheme.colors.primary7,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        )

        // weight(1f) gives this area all remaining height of the outer Column, which the
        // LazyColumn and the no-results content fill.
        Column(
            modifier = Modifier
                .weight(1f)
                .background(AppTheme.colors.onPrimary),
        ) {
            // Order matters: loading wins over everything, so stale predictions are not shown
            // while showProgress is true.
            if (showProgress) {
                ProgressOverlay()
            } else if (query.length < 3) {
                // With fewer than 3 characters the predictions are ignored and the empty-state
                // hint shows; for example "ab" never shows results or the no-results message.
                SearchPlatformEmptyState()
            } else if (predictions.isNotEmpty()) {
                // Reached only when not loading, the query has 3 or more characters and at least
                // one prediction exists.
                LazyColumn(
                    state = scrollState,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.SEARCH_RESULTS.fullIdentifier
                        }
                ) {
                    if (predictions.isNotEmpty()) {
                        items(predictions) { item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Focus is dropped from the hosting view before the tap is
                                        // handed to the caller.
                                        view.clearFocus()
                                        onItemClick(item)
                                    }
                                    .padding(horizontal = 4.dp, vertical = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The Row supplies the tap target and padding; what the item looks
                                // like is left to the caller's itemContent.
                                itemContent(item)
                            }
                            Divider(
                                color = AppTheme.colors.background_1.copy(alpha = 0.3f),
                                modifier = Modifier.padding(horizontal = 4.dp)
                            )
                        }
                    }
                }
            } else {
                // This branch matches the isError condition given to QuerySearch: not loading, 3
                // or more characters and no predictions. For "abc" with an empty list, the field
                // shows its error state and this message appears.
                Image(
                    painter = painterResource(id = R.drawable.ic_search_no_data),
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .padding(horizontal = 20.dp)
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_IMAGE.fullIdentifier
                        }
                )
                // The query is passed as a format argument into the string resource and the result
                // is rendered as markdown, with link movement turned off.
                MarkdownText(
                    markdown = stringResource(
                        id = R.string.msg_platform_search_no_data_title,
                        query
                    ),
                    style = AppTheme.typography.body.copy(
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Start),
                    disableLinkMovementMethod = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_TITLE.fullIdentifier
                        }
                )
                MarkdownText(
                    markdown = stringResource(id = R.string.msg_platform_search_no_data),
                    style = AppTheme.typography.body.copy(
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Start),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 16.dp, end = 20.dp)
                        .semantics {
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.NO_RESULTS_TEXT.fullIdentifier
                        }
                )
            }
        }
    }
}

/**
 * Stateless apart from local focus tracking: the shown text is always the query parameter, so
 * typing only changes the field once the caller feeds the new value back.
 */
@Composable
fun QuerySearch(
    modifier: Modifier = Modifier,
    query: String,
    label: String,
    isError: Boolean,
    requestFocusOnInit: Boolean,
    onDoneActionClick: () -> Unit = {},
    onClearPressed: () -> Unit = {},
    onQueryChanged: (String) -> Unit
) {
    // Attached to the TextField below and used by the effect at the end to request focus.
    val focusRequester = FocusRequester()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Holds the latest focus state reported by onFocusChanged; it only decides whether the
    // keyboard is shown.
    var isFocused by remember {
        mutableStateOf(false)
    }

    TextField(
        value = query,
        onValueChange = onQueryChanged,
        singleLine = true,
        textStyle = AppTheme.typography.body,
        label = {
            MarkdownText(
                markdown = label,
                modifier = Modifier,
                color = AppTheme.colors.primary.copy(alpha = 0.6f),
                maxLines = 1,
                autoSizeConfig = AutoSizeConfig(
                    minTextSize = 10,
                    maxTextSize = 16,
                    granularityTextSize = 1,
                ),
                disableLinkMovementMethod = true,
                linkifyMask = 0
            )
        },
        leadingIcon = {
            Icon(
                Icons.Filled.Search,
                contentDescription = null
            )
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Shown only while the query is non-empty. Tapping it calls onClearPressed and
                // does not empty the text itself, so the caller must reset the query.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = stringResource(id = R.string.accessibility_clear),
                    modifier = Modifier.clickable { onClearPressed() },
                    tint = AppTheme.colors.primary.copy(alpha = 0.6f)
                )
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            onDoneActionClick()
        }),
        isError = isError,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            trailingIconColor = AppTheme.colors.primary,
            leadingIconColor = AppTheme.colors.primary,
            errorTrailingIconColor = AppTheme.colors.primary,
            textColor = AppTheme.colors.primary,
            focusedLabelColor = AppTheme.colors.background5,
            backgroundColor = AppTheme.colors.primary_5.copy(alpha = 0.15f),
        ),
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
                // Runs on every focus gain, including the one requested at composition, so the
                // soft keyboard opens together with focus; a null controller skips this.
                if (isFocused) {
                    keyboardController?.show()
                }
            }
            .semantics {
                testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD.fullIdentifier
            }
    )

    // Keyed on Unit, so the focus request runs once when QuerySearch enters composition and not on
    // recompositions; changing requestFocusOnInit later has no effect.
    DisposableEffect(Unit) {
        if (requestFocusOnInit) {
            focusRequester.requestFocus()
        }

        // No cleanup is needed because the effect registers nothing.
        onDispose {}
    }
}

@Preview
@Composable
fun QuerySearchPreview() {
    // Renders the theme wrapper with no content, so the preview shows an empty area.
    AppTheme {}
}
