/*
 * Fetches the teaser brand list from UserRepository; unlike other lookups here, the result is
 * non-null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.repository.UserRepository

class GetTeaserBrandsUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(): List<BrandDTO> {
        return userRepository.getTeaserBrands()
    }
}
