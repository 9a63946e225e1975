/*
 * Builds sample renderings of the forgot-password, register and SAML usage dialogs: each internal
 * sample creates a NavController, provides it through LocalNavHostController, then draws a private
 * content composable that passes empty button callbacks.
 */
package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import de.vallador.app.ui.navigation.LocalNavHostController

@Composable
private fun ForgotPasswordDialogContent() {
        // Empty lambdas mean both buttons do nothing here.
        ForgotPasswordDialog(
            onCancelClicked = {},
            onContinueClicked = {},
        )
    }

    /**
     * Each dialog gets a fresh NavController through LocalNavHostController.
     */
@Composable
internal fun ForgotPasswordDialogSample() {
        // rememberNavController keeps the same controller across recompositions, so the provided
        // value stays stable.
        val navController = rememberNavController()
        // Only composables inside content see this controller through LocalNavHostController.
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = { ForgotPasswordDialogContent() },
        )
    }
@Composable
private fun RegisterDialogContent() {
        RegisterDialog(
            onCancelClicked = {},
            onContinueClicked = {},
        )
    }

    /**
     * Same wrapping for the register dialog.
     */
@Composable
internal fun RegisterDialogSample() {
        val navController = rememberNavController()
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = { RegisterDialogContent() },
        )
    }
@Composable
private fun SamlUsageDialogContent() {
        // The short name is a fixed sample value, and both button callbacks are no-ops.
        SamlUsageDialog(
            platformShortName = "SMF",
            onPrimaryButtonClicked = {},
            onSecondaryButtonClicked = {},
        )
    }

@Composable
internal fun SamlUsageDialogSample() {
        val navController = rememberNavController()
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = { SamlUsageDialogContent() },
        )
    }
