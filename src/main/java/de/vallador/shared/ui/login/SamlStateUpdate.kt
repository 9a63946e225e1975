/*
 * Reducer that sets isSAML on the incoming state, treating a null flag as false.
 */
package de.vallador.shared.ui.login

class SamlStateUpdate(private val isSaml: Boolean?) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return state.copy(
            isSAML = isSaml ?: false
        )
    }
}
