/*
 * Fetches the platform's categories and turns them into a UI tree of Category values whose URLs
 * are the current platform base URL plus each uri. Every kept category starts its subcategories
 * with an all-offers entry at the parent's URL whose count is the sum of its subcategory counts,
 * so counts 3 and 5 give 8.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.Constants
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.ui.categories.Category

import kotlinx.coroutines.flow.firstOrNull

class GetCategoriesUsecase(
    private val platformRepository: PlatformRepository,
    private val userRepository: UserRepository,
) {
    suspend operator fun invoke(): List<Category> {
        val response = platformRepository.requestGetPlatformCategories()
        // With no platform data the base is empty, so URLs are the bare uris.
        val urlWithProtocol = userRepository.platformDataFlow.firstOrNull()?.urlWithProtocol.orEmpty()
        return response
            .filter {
                // Keeps a category that has a name or at least one subcategory.
                !it.name.isNullOrEmpty() || it.subCategories.isNotEmpty()
            }
            .map { categoryDTO ->
                Category(
                    name = categoryDTO.name.orEmpty(),
                    url = "${urlWithProtocol}${categoryDTO.uri}",
                    nameTracking = categoryDTO.nameTracking.orEmpty(),
                    subcategories = listOf(Category(
                        name = Constants.ALL_OFFERS_TAG,
                        nameTracking = "",
                        url = "${urlWithProtocol}${categoryDTO.uri}",
                        subcategories = emptyList(),
                        offersCount = categoryDTO.subCategories.sumOf { it.offersCount }
                    )) + categoryDTO.subCategories.map {
                        // Subcategories keep their own counts and get no deeper children.
                        Category(
                            name = it.name.orEmpty(),
                            url = "${urlWithProtocol}${it.uri}",
                            nameTracking = it.nameTracking.orEmpty(),
                            offersCount = it.offersCount,
                            subcategories = emptyList(),
                        )
                    },
                )
            }
    }
}
