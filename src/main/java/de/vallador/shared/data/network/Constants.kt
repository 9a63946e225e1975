/*
 * Shared network constants: a header key, a tag and an hour in milliseconds.
 */
package de.vallador.shared.data.network

object Constants {

	// HTTP Request/Response header keys
	const val X_REQUESTED_WITH_KEY = "X-REQUESTED-WITH"

	const val ALL_OFFERS_TAG = "ALL_OFFERS_TAG"

	/**
	 * 60 * 60 * 1000 = 3,600,000.
	 */
	const val MILLIS_PER_HOUR = 60 * 60 * 1000

}
