package de.vallador.shared.di

import de.vallador.shared.domain.AcceptConsentUsecase
import de.vallador.shared.domain.AddQueryToHistoryUsecase
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.CleanupPlatformInfoAndLoginTokens
import de.vallador.shared.domain.ClearOnboardingCache
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetCategoriesUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetFaqUsecase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetPlatformDesignDataFlowUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.domain.GetPlatformTextsUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.GetTeaserBrandsUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.IsPlatformUsesSamlFlowUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.MigratePlatformIfNeededUseCase
import de.vallador.shared.domain.RemoveQueryFromHistoryUsecase
import de.vallador.shared.domain.SearchHistoryUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowConsentUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.domain.UpdateScanIconUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import org.koin.dsl.module

/**
 * Use cases hold no state, so each injection gets a new one.
 */
val domainModule = module {
    factory { AcceptConsentUsecase(get()) }
    factory { AddQueryToHistoryUsecase(get()) }
    factory { AuthorizationUsecase(get()) }
    factory { CleanupPlatformInfoAndLoginTokens(get(), get()) }
    factory { ClearOnboardingCache(get()) }
    factory { EndWizardUsecase(get()) }
    factory { ExperimentalFeaturesEnabledUsecase(get()) }
    factory { GetCategoriesUsecase(get(), get()) }
    factory { GetCookieUsecase(get()) }
    factory { GetDummyErrorPageStateUseCase(get()) }
    factory { GetFaqUsecase(get()) }
    factory { GetLoginTokenUsecase(get()) }
    factory { GetPlatformDesignDataFlowUsecase(get()) }
    factory { GetPlatformDesignUsecase(get(), get()) }
    factory { GetPlatformInfoUsecase(get()) }
    factory { GetPlatformTextsUsecase(get()) }
    factory { GetRefreshTokenUsecase(get()) }
    factory { GetSelectedPlatformUsecase(get()) }
    factory { GetTeaserBrandsUsecase(get()) }
    factory { IsLoginUsecase(get()) }
    factory { IsPlatformUsesSamlFlowUsecase(get()) }
    factory { LogoutUsecase(get()) }
    factory { MigratePlatformIfNeededUseCase(get(), get(), get()) }
    factory { RemoveQueryFromHistoryUsecase(get()) }
    factory { SearchHistoryUsecase(get()) }
    factory { SearchPlatformUsecase(get()) }
    factory { SelectPlatformUsecase(get(), get()) }
    factory { ShouldShowConsentUsecase(get()) }
    factory { ShouldShowWizardUsecase(get()) }
    factory { ShowBrandsAsImageUsecase(get()) }
    factory { ShowScanIconUsecase(get()) }
    factory { UpdateBrandsAsImageUsecase(get()) }
    factory { UpdateDummyErrorPageStateUseCase(get()) }
    factory { UpdateScanIconUsecase(get()) }
    factory { VerifyCookieExpirationUsecase(get()) }
}
