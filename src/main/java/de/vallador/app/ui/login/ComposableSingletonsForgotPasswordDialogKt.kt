package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import de.vallador.app.ui.navigation.LocalNavHostController

@Suppress("ktlint:standard:class-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$ForgotPasswordDialogKt` {
    internal val `lambda-1`: @Composable () -> Unit = {
        ForgotPasswordDialog(
            hideDialog = {},
            openUrl = {},
        )
    }

    /**
     * Declared after `lambda-1` because object properties initialize in declaration order. Each
     * dialog gets a fresh NavController through LocalNavHostController.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        val navController = rememberNavController()
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = `lambda-1`,
        )
    }
    internal val `lambda-3`: @Composable () -> Unit = {
        RegisterDialog(
            hideDialog = {},
            openUrl = {},
        )
    }

    /**
     * Same wrapping for `lambda-3`, which must stay declared above this property.
     */
    internal val `lambda-4`: @Composable () -> Unit = {
        val navController = rememberNavController()
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = `lambda-3`,
        )
    }
    /**
     * The provider is a fixed literal, and the callbacks are no-ops, so dismissing or opening
     * links does nothing.
     */
    internal val `lambda-5`: @Composable () -> Unit = {
        SamlUsageDialog(
            samlProvider = "SMF",
            hideDialog = {},
            openUrl = {},
        )
    }

    internal val `lambda-6`: @Composable () -> Unit = {
        val navController = rememberNavController()
        CompositionLocalProvider(
            LocalNavHostController provides navController,
            content = `lambda-5`,
        )
    }
}
