/*
 * Defines two private composable samples of the login page that render it with a test view model
 * seeded with an empty list and null state, one of them also supplying a navigation controller.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import de.vallador.app.ui.login.LoginPage
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.shared.ui.login.LoginContract
import de.vallador.shared.ui.login.TestLoginViewModel

@Composable
private fun LoginPageSample() {
  LoginPage(TestLoginViewModel(LoginContract.State(emptyList(), null)))
}

@Composable
private fun LoginPageWithNavControllerSample() {
  val navController: NavHostController = rememberNavController()
  // Provides a remembered NavHostController through LocalNavHostController, so the LoginPage
  // inside reads that controller from the composition.
  CompositionLocalProvider(LocalNavHostController provides navController, content = { LoginPageSample() })
}
