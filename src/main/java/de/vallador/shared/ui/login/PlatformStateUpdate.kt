/*
 * Reducer that records the chosen platform and derives its legal, login and association fields
 * from that platform's URLs.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.login.PlatformData

class PlatformStateUpdate(
    private val platformData: PlatformData?,
    private val viewModel: LoginViewModelImp
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Each URL appends a fixed path to urlWithProtocol, so a base B gives B/meta/imprint,
        // B/meta/privacy, B/meta/termsofuse and B/login; a null platform or URL yields empty
        // strings instead.
        val imprintUrl = platformData?.urlWithProtocol?.let { "${it}/meta/imprint" } ?: ""
        val dataPrivacyPolicyUrl = platformData?.urlWithProtocol?.let { "${it}/meta/privacy" } ?: ""
        val generalTermsAndConditionsUrl = platformData?.urlWithProtocol?.let { "${it}/meta/termsofuse" } ?: ""
        val loginUrl = platformData?.urlWithProtocol?.let { "$it/login" } ?: ""
        // true if the platform URL contains one of the country's association domains
        val isAssociate =
            viewModel.coreConfig.variant.country.associationDomains.any { platformData?.url?.contains(it) == true }

        // This reducer copies the passed-in state; isAssociate is false when the platform or its
        // url is null, or when the domain list is empty.
        return state.copy(
            platform = platformData,
            legalNoticeUrl = imprintUrl,
            privacyUrl = dataPrivacyPolicyUrl,
            termsOfUseUrl = generalTermsAndConditionsUrl,
            loginUrl = loginUrl,
            isAssociate = isAssociate
        )
    }
}
