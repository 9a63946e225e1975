package de.vallador.app.ui.home

import android.content.Context
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyDslKt
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TextFieldKt
import androidx.compose.material.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.RememberSaveableKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusChangedModifierKt
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusRequesterModifierKt
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShapeKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.components.WebPageContentKt
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.UtilsKt
import de.vallador.app.ui.webcontent.WebViewNavigator
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the search screen's content lambda, given the scaffold padding; it lays out the search
 * field, then either the results page or the history, inside one column. The padding parameter is
 * never applied to the column.
 */
internal class SearchRouteContent2(
    private val query: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val navigator: WebViewNavigator,
    private val focusRequester: FocusRequester,
    private val searchState: State<SearchContract.State>,
    private val queryToSearch: MutableState<String>,
    private val onHistoryItemRemoved: (String) -> Unit,
    private val context: Context,
    private val onLogoutInvoked: () -> Unit,
    private val reselected: Boolean?,
    private val reselectedTime: Long?,
    private val searchViewModel: SearchViewModel,
    private val focusManager: FocusManager,
    private val isFocused: MutableState<Boolean>,
    private val homeState: State<HomeContract.State>,
    private val navController: NavHostController,
    private val currentUrl: MutableState<String>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        padding: PaddingValues,
        composer: Composer,
        changed: Int,
    ) {
        // Mask 0x51 checks the padding and composer bits; value 16 means the parameters are known
        // unchanged, so when the composer allows skipping, the whole body is skipped.
        if ((changed and 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    98921661,
                    changed,
                    -1,
                    "de.vallador.app.ui.home.SearchRoute.Content.<anonymous> (SearchRoute.kt:170)",
                )
            }
            // The clear-icon flag is saveable, so it survives configuration changes; it starts as
            // false.
            val showClearIcon: MutableState<Boolean> =
                RememberSaveableKt.rememberSaveable(
                    arrayOfNulls<Any>(0),
                    null,
                    null,
                    { mutableStateOf(false) },
                    composer,
                    3080,
                    6,
                ) as MutableState<Boolean>
            // An empty query hides the clear icon and cancels any pending request, so clearing the
            // text always falls back to the history view.
            if (query.value.length == 0) {
                showClearIcon.value = false
                shouldRequest.value = false
            } else if (query.value.length > 0) {
                showClearIcon.value = true
            }

            // Column layout
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -483455358,
                "CC(Column)P(2,3,1)86@4330L61,87@4396L133:Column.kt#2w3rfo",
            )
            val modifier: Modifier = Modifier.Companion
            val policy: MeasurePolicy =
                ColumnKt.columnMeasurePolicy(
                    Arrangement.INSTANCE.getTop(),
                    Alignment.Companion.getStart(),
                    composer,
                    0,
                )
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh",
            )
            // The key hash, the composition locals and the materialized modifier are read before
            // the node starts, then written into it below.
            val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
            val materializedModifier: Modifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val constructor: Function0<ComposeUiNode> = ComposeUiNode.Companion.getConstructor()
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp",
            )
            // A node can only be emitted under a real applier; otherwise composition fails at
            // once.
            if (composer.getApplier() !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created on first insertion; on recomposition the existing node is
            // reused.
            if (composer.getInserting()) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater: Composer = Updater.constructor_impl(composer)
            Updater.set_impl_2(updater, policy, ComposeUiNode.Companion.getSetMeasurePolicy())
            Updater.set_impl_2(
                updater,
                currentCompositionLocalMap,
                ComposeUiNode.Companion.getSetResolvedCompositionLocals(),
            )
            val setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash()
            // The key hash is written only on insertion or when it differs from the remembered
            // one, which avoids needless node updates.
            if (updater.getInserting() || updater.rememberedValue() != currentCompositeKeyHash) {
                updater.updateRememberedValue(currentCompositeKeyHash)
                updater.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl_2(updater, materializedModifier, ComposeUiNode.Companion.getSetModifier())
            ComposerKt.sourceInformationMarkerStart(composer, -384784025, "C88@4444L9:Column.kt#2w3rfo")
            val scope: ColumnScope = ColumnScopeInstance.INSTANCE

            // Search field, only while the web page has no back history
            composer.startReplaceGroup(-625161173)
            // The search field is hidden while the web view has back history, so the user
            // navigates the result page rather than editing the query.
            if (!navigator.canGoBack) {
                val colors: TextFieldColors =
                    TextFieldDefaults.INSTANCE.textFieldColors_dx8h9Zs(
                        AppTheme.INSTANCE.getColors(composer, 6).getPrimary_0d7_KjU(),
                        0L,
                        Color.Companion.getTransparent_0d7_KjU(),
                        Color.Companion.getBlack_0d7_KjU(),
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        composer,
                        3456,
                        0,
                        48,
                        2097138,
                    )
                val body: TextStyle = AppTheme.INSTANCE.getTypography(composer, 6).getBody()
                // Text keyboard, with the other options at their defaults.
                val options =
                    KeyboardOptions(0, null, KeyboardType.Companion.getText_PjHm6EE(), 0, null, null, null, 123, null)
                // The IME action runs the search through the view model, the focus manager and the
                // query states.
                val actions =
                    KeyboardActions(
                        SearchRouteContent211(searchViewModel, focusManager, query, shouldRequest, queryToSearch),
                        null,
                        null,
                        null,
                        null,
                        null,
                        62,
                        null,
                    )
                val textFieldModifier: Modifier =
                    FocusRequesterModifierKt.focusRequester(
                        SizeKt.`fillMaxWidth$default`(Modifier.Companion, 0.0f, 1, null),
                        focusRequester,
                    )
                // The focus listener captures only isFocused, so it is remembered once and never
                // rebuilt.
                composer.startReplaceGroup(-625070388)
                var rememberedFocusChanged = composer.rememberedValue()
                if (rememberedFocusChanged === Composer.Companion.getEmpty()) {
                    rememberedFocusChanged = SearchRouteContent2121(isFocused)
                    composer.updateRememberedValue(rememberedFocusChanged)
                }
                val onFocusChanged = rememberedFocusChanged as Function1<FocusState, Unit>
                composer.endReplaceGroup()
                val fieldModifier: Modifier =
                    SemanticsModifierKt.`semantics$default`(
                        BackgroundKt.background_bw27NRU(
                            FocusChangedModifierKt.onFocusChanged(textFieldModifier, onFocusChanged),
                            AppTheme.INSTANCE.getColors(composer, 6).getBackground_0d7_KjU(),
                            RectangleShapeKt.getRectangleShape(),
                        ),
                        false,
                        SearchRouteContent213,
                        1,
                        null,
                    )
                // The value-change callback is rebuilt only when the query state object itself
                // changes.
                composer.startReplaceGroup(-625159932)
                val queryChanged = composer.changed(query)
                var rememberedValueChange = composer.rememberedValue()
                if (queryChanged || rememberedValueChange === Composer.Companion.getEmpty()) {
                    rememberedValueChange = SearchRouteContent2141(query)
                    composer.updateRememberedValue(rememberedValueChange)
                }
                val onValueChange = rememberedValueChange as Function1<String, Unit>
                composer.endReplaceGroup()
                // Single-line text field with a placeholder, a leading icon that runs the search,
                // and a trailing clear icon driven by showClearIcon.
                TextFieldKt.TextField(
                    query.value,
                    onValueChange,
                    fieldModifier,
                    false,
                    false,
                    body,
                    null,
                    `ComposableSingletons$SearchRouteKt`.INSTANCE.`getLambda_1$androidApp_italyRelease`(),
                    ComposableLambdaKt.rememberComposableLambda(
                        -990912974,
                        true,
                        SearchRouteContent215(searchViewModel, query, shouldRequest, queryToSearch),
                        composer,
                        54,
                    ),
                    ComposableLambdaKt.rememberComposableLambda(
                        1847641267,
                        true,
                        SearchRouteContent216(query, showClearIcon),
                        composer,
                        54,
                    ),
                    false,
                    null,
                    options,
                    actions,
                    true,
                    1,
                    0,
                    null,
                    null,
                    colors,
                    composer,
                    918552576,
                    221568,
                    461912,
                )
            }
            composer.endReplaceGroup()

            // Results are shown only when there is text and a search was requested; otherwise the
            // history is shown.
            if (query.value.length != 0 && shouldRequest.value) {
                // Search results page
                composer.startReplaceGroup(2103348255)
                // The results URL is searchUrl plus "?s=" plus queryToSearch, then given a
                // language code. For example, base "/search" and query "tv" give "/search?s=tv"
                // before the code is added. The query is appended without encoding.
                val url =
                    UtilsKt.appendLanguageCode(
                        searchState.value.searchUrl + "?s=" + queryToSearch.value,
                        context,
                    )
                // Only the first cookie is passed; with no cookies, null is passed.
                val cookie = homeState.value.cookies.firstOrNull()
                val webModifier: Modifier =
                    SemanticsModifierKt.`semantics$default`(Modifier.Companion, false, SearchRouteContent2111, 1, null)
                val dummyErrorPageEnabled = homeState.value.dummyErrorPageEnabled
                WebPageContentKt.WebPageContent(
                    webModifier,
                    url,
                    cookie,
                    null,
                    false,
                    navigator,
                    null,
                    null,
                    null,
                    null,
                    SearchRouteContent2112(isFocused, navController, currentUrl),
                    null,
                    onLogoutInvoked,
                    dummyErrorPageEnabled,
                    composer,
                    0,
                    0,
                    3032,
                )
                composer.endReplaceGroup()
            } else {
                // Search history
                composer.startReplaceGroup(2098288528)
                // With empty history, a centered message sits 8 dp below the field; the list below
                // still composes, with no items.
                if (searchState.value.history.isEmpty()) {
                    composer.startReplaceGroup(2098195652)
                    TextKt.Text__4IGK_g(
                        StringResources_androidKt.stringResource(R.string.msg_empty_search_history, composer, 0),
                        SemanticsModifierKt.`semantics$default`(
                            PaddingKt.`padding_qDBjuR0$default`(
                                scope.align(Modifier.Companion, Alignment.Companion.getCenterHorizontally()),
                                0.0f,
                                Dp.constructor_impl(8f),
                                0.0f,
                                0.0f,
                                13,
                                null,
                            ),
                            false,
                            SearchRouteContent217,
                            1,
                            null,
                        ),
                        0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        AppTheme.INSTANCE.getTypography(composer, 6).getBodyBold(),
                        composer,
                        0,
                        0,
                        65532,
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(2098790418)
                    val title = StringResources_androidKt.stringResource(R.string.lbl_recent, composer, 0)
                    val titleModifier: Modifier =
                        scope.align(Modifier.Companion, Alignment.Companion.getCenterHorizontally())
                    // The same 8 dp serves as the title's top padding and as the spacer below it.
                    val spacing = 8f
                    TextKt.Text__4IGK_g(
                        title,
                        SemanticsModifierKt.`semantics$default`(
                            PaddingKt.`padding_qDBjuR0$default`(
                                titleModifier,
                                0.0f,
                                Dp.constructor_impl(spacing),
                                0.0f,
                                0.0f,
                                13,
                                null,
                            ),
                            false,
                            SearchRouteContent218,
                            1,
                            null,
                        ),
                        0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        AppTheme.INSTANCE.getTypography(composer, 6).getBodyBold(),
                        composer,
                        0,
                        0,
                        65532,
                    )
                    SpacerKt.Spacer(
                        SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(spacing)),
                        composer,
                        6,
                    )
                    composer.endReplaceGroup()
                }
                val listModifier: Modifier =
                    SemanticsModifierKt.`semantics$default`(Modifier.Companion, false, SearchRouteContent219, 1, null)
                composer.startReplaceGroup(-625001065)
                // The list content lambda captures all five values, so a change in any of them
                // rebuilds it.
                val historyChanged =
                    composer.changed(searchState) or composer.changed(query) or composer.changed(queryToSearch) or
                        composer.changed(shouldRequest) or composer.changed(onHistoryItemRemoved)
                var rememberedHistory = composer.rememberedValue()
                if (historyChanged || rememberedHistory === Composer.Companion.getEmpty()) {
                    rememberedHistory =
                        SearchRouteContent21101(searchState, query, queryToSearch, shouldRequest, onHistoryItemRemoved)
                    composer.updateRememberedValue(rememberedHistory)
                }
                val historyContent = rememberedHistory as Function1<LazyListScope, Unit>
                composer.endReplaceGroup()
                LazyDslKt.LazyColumn(
                    listModifier,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    false,
                    historyContent,
                    composer,
                    0,
                    254,
                )
                composer.endReplaceGroup()
            }

            // Tab reselection handling
            composer.startReplaceGroup(-624848009)
            // The reselection effects exist only while the tab is reselected; null or false
            // removes them and cancels any that are running.
            if (reselected == true) {
                composer.startReplaceGroup(-624845857)
                // The effect is rebuilt on a change of navigator or query, but it restarts only
                // when reselectedTime changes, so each new reselection runs it once.
                val reselectChanged = composer.changed(navigator) or composer.changed(query)
                var rememberedReselect = composer.rememberedValue()
                if (reselectChanged || rememberedReselect === Composer.Companion.getEmpty()) {
                    rememberedReselect = SearchRouteContent21131(isFocused, navigator, focusRequester, query, null)
                    composer.updateRememberedValue(rememberedReselect)
                }
                val reselectEffect = rememberedReselect as suspend CoroutineScope.() -> Unit
                composer.endReplaceGroup()
                EffectsKt.LaunchedEffect(reselectedTime, reselectEffect, composer, 64)
                // canGoBack is read here and used as the key, so the second effect restarts
                // whenever the back-history state flips.
                val canGoBack: Boolean = navigator.canGoBack
                composer.startReplaceGroup(-624829427)
                val navigatorChanged = composer.changed(navigator)
                var rememberedCanGoBack = composer.rememberedValue()
                if (navigatorChanged || rememberedCanGoBack === Composer.Companion.getEmpty()) {
                    rememberedCanGoBack = SearchRouteContent21141(navigator, focusRequester, null)
                    composer.updateRememberedValue(rememberedCanGoBack)
                }
                val canGoBackEffect = rememberedCanGoBack as suspend CoroutineScope.() -> Unit
                composer.endReplaceGroup()
                EffectsKt.LaunchedEffect(canGoBack, canGoBackEffect, composer, 64)
            }
            // The end calls close the replace group, the column node and the open source markers
            // in reverse order of opening; removing one unbalances the composer groups.
            composer.endReplaceGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }

    companion object {
        /**
         * Returns the flag's current value; reading it inside composition subscribes the caller to
         * changes.
         */
        internal fun isShowClearIcon(state: MutableState<Boolean>): Boolean {
            return state.value
        }
    }
}
