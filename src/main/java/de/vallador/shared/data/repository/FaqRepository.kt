/*
 * Fetches FAQ content by passing the call straight to ContentfulApi and returning its FaqResponse
 * unchanged, with no caching or conversion.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.ContentfulApi
import de.vallador.shared.data.network.faq.FaqResponse

class FaqRepository(
    private val config: CoreConfig,
    private val contentfulApi: ContentfulApi,
) {
    suspend fun fetchFaq(): FaqResponse {
            return contentfulApi.fetchFAQ()
    }

}
