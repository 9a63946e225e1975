/*
 * Reducer that stores the three given cookie strings in the incoming state's cookies list.
 */
package de.vallador.shared.ui.login

class CookieStateUpdate(
    private val authCookie: String,
    private val appVersionCookie: String,
    private val xRequestedWithCookie: String
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // The list order is fixed: auth, then app version, then X-Requested-With.
        return state.copy(
            cookies = listOf(authCookie, appVersionCookie, xRequestedWithCookie)
        )
    }
}
