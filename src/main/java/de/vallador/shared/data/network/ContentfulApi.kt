package de.vallador.shared.data.network

/**
 * SPACE_ID_PLACEHOLDER is sent as written, inside the path.
 */
private const val BASE_URL = "https://cdn.contentful.com/spaces/SPACE_ID_PLACEHOLDER/environments/master/entries"
