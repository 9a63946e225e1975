/*
 * Handles a failed token refresh by logging out through UserRepository, which is looked up from
 * Koin each time this runs.
 */
package de.vallador.shared.data.network

import de.vallador.shared.data.repository.UserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NetworkCoreHandlerImpl: NetworkCoreHandler {
	override suspend fun onRefreshTokenFailed() {
		// Resolve the repository through a throwaway Koin component
		val userRepository = object : KoinComponent {
			// inject() is lazy, so Koin resolves the repository only when value is read.
			val value: UserRepository by inject()
		}.value
		userRepository.logoutAndExcludeInvalidatingRefreshToken()
	}
}
