/*
 * Registers the login screen as a navigation route whose Content obtains a LoginViewModel from
 * Koin through rememberViewModel and passes it to LoginPage.
 */
package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.login.LoginViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object LoginRoute : BaseRoute() {

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val viewModel: LoginViewModel = rememberViewModel {
            // resolved lazily from Koin on first access
            object : KoinComponent {
                val value: LoginViewModel by inject()
            }.value
        }

        LoginPage(viewModel = viewModel)
    }
}
