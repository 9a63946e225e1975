/*
 * Loads the keyed platform texts and turns Windows line breaks in each start page text into HTML
 * breaks.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.repository.PlatformRepository

class GetPlatformTextsUsecase(private val platformRepository: PlatformRepository) {

    /**
     * [Mapping] Ersetzt \r\n im Startseiten-Text durch <br />
     */
    suspend operator fun invoke(): Map<String, PlatformText>? {
        // A null map stays null, and a null startpage stays null; e.g. "A\r\nB" becomes "A<br
        // />B".
        return platformRepository.getPlatformTexts()?.mapValues { entry ->
            entry.value.copy(
                startpage = entry.value.startpage?.replace("\r\n", "<br />")
            )
        }
    }
}
