/*
 * Callback contract through which network code reports that a token refresh failed.
 */
package de.vallador.shared.data.network

interface NetworkCoreHandler {
	suspend fun onRefreshTokenFailed()
}
