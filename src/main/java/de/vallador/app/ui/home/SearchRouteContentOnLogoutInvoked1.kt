package de.vallador.app.ui.home

import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

/**
 * Turns a logout request from the web content into the home view model's Logout event.
 */
@Suppress("KotlinFunctionalInterfaceFromKotlinOrKotlinX")
internal class SearchRouteContentOnLogoutInvoked1(
    private val viewModel: HomeViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.setEvent(HomeContract.Event.Logout)
    }
}
