/*
 * Turns a no-argument callback into a Logout event sent to the home view model.
 */
package de.vallador.app.ui.home

import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

internal class LogoutInvokedHandler(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.setEvent(HomeContract.Event.Logout)
    }
}
