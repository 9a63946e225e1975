/*
 * Groups the login screen's view state, the events it accepts and the side effects it emits into
 * one sealed contract. State is one immutable snapshot. Events and Effects are closed hierarchies,
 * so a `when` over them can be exhaustive without an else branch.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

/**
 * The private constructor and sealed modifier stop the outer class from being instantiated, so it
 * only serves as a namespace for the nested types.
 */
sealed class LoginContract private constructor() {

    /**
     * Only suggestions has no default, so State(suggestions = emptyList()) is a complete starting
     * state. Because it is a data class, copy() can change single fields.
     */
    data class State(
        val suggestions: List<PlatformData>,
        val platform: PlatformData? = null,
        val searchInProgress: Boolean = false,
        val isLoading: Boolean = false,
        val searchMode: SearchMode = SearchMode.NONE,
        val isInvalidEmail: Boolean = false,
        val isInvalidPassword: Boolean = false,
        val isInvalidInput: Boolean = false,
        val showConsent: Boolean = false,
        val brands: List<BrandDTO> = emptyList(),
        val brandsCollapsed: Boolean = true,
        val brandDisplay: BrandDisplay = BrandDisplay.TEXT,
        val showScanButton: Boolean = true,
        val platformDesign: PlatformDesignDTO? = null,
        val platformTexts: Map<String, PlatformText>? = null,
        val cookies: List<String> = emptyList(),
        val faqSections: List<FaqSection> = emptyList(),
        val legalNoticeUrl: String = "",
        val privacyUrl: String = "",
        val termsOfUseUrl: String = "",
        val loginUrl: String = "",
        val isSAML: Boolean = false,
        val isAssociate: Boolean = false
    ) : ViewState

    sealed class Event: ViewEvent {
        data class SearchPlatform(val query: String): Event()
        data class PlatformSelected(val platform: PlatformData): Event()
        object ScanSelected: Event()
        data class ScanResult(val qrCodeResult: String): Event()
        data class CheckEmail(val email: String): Event()
        data class LoginPressed(val email: String, val password: String): Event()

        object BrandCollapseStateChanged: Event()
        object BackToSelection: Event()
        object Logout: Event()
        /**
         * As a data object it gets a readable toString and equals, unlike the plain objects beside
         * it.
         */
        data object ClearInvalidStates: Event()
        object AcceptConsent: Event()
    }

    /**
     * No effect carries a payload, so each is a single shared instance.
     */
    sealed class Effect: ViewSideEffect {
        object LoginFailed: Effect()
        object UserSignedIn: Effect()
        object ScanError: Effect()
    }

    enum class SearchMode {
        NONE,
        SCAN
    }

    enum class BrandDisplay {
        TEXT,
        IMAGE
    }
}
