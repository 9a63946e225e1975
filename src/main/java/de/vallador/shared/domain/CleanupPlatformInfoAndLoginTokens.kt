/*
 * Clears the selected platform by selecting null, then logs out, in that order.
 */
package de.vallador.shared.domain

class CleanupPlatformInfoAndLoginTokens(
    private val logoutUsecase: LogoutUsecase,
    private val selectPlatformUsecase: SelectPlatformUsecase,
) {
    suspend operator fun invoke(){
        selectPlatformUsecase(null)
        logoutUsecase()
    }
}
