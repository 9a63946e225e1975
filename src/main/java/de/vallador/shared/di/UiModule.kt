/*
 * Registers the UI layer's view models with Koin and binds each view model interface to its Imp
 * class. Every binding is a factory whose lambda pulls use cases, CoreConfig and
 * OnboardingPreference from the container through get(). Because of this, the container must also
 * load the modules that define those types. A screen that asks for SearchViewModel, for example,
 * receives a new SearchViewModelImp built from whatever instances those other definitions supply.
 */
package de.vallador.shared.di

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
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
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.CategoriesViewModelImp
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.home.HomeViewModelImp
import de.vallador.shared.ui.login.LoginViewModel
import de.vallador.shared.ui.login.LoginViewModelImp
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.ui.main.MainViewModelImp
import de.vallador.shared.ui.search.SearchViewModel
import de.vallador.shared.ui.search.SearchViewModelImp
import de.vallador.shared.ui.settings.SettingsViewModel
import de.vallador.shared.ui.settings.SettingsViewModelImp
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModelImp
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModelImp
import org.koin.dsl.module

/**
 * The module does nothing until it is passed to Koin at startup or through loadKoinModules,
 * together with the modules that provide every type requested below.
 */
val uiModule = module {
    // factory rather than single means each injection builds a fresh MainViewModelImp, so two
    // holders of a MainViewModel never share an instance through this definition.
    factory<MainViewModel> {
        // The arguments are positional, so their order must follow the MainViewModelImp
        // constructor. If two parameters had the same type, swapping them would still compile. If
        // any of these fourteen types has no definition, Koin throws when the view model is
        // requested, not when the module loads.
        MainViewModelImp(
            get<EndWizardUsecase>(),
            get<GetPlatformDesignDataFlowUsecase>(),
            get<GetSelectedPlatformUsecase>(),
            get<SelectPlatformUsecase>(),
            get<ShouldShowWizardUsecase>(),
            get<IsLoginUsecase>(),
            get<VerifyCookieExpirationUsecase>(),
            get<GetCookieUsecase>(),
            get<GetPlatformDesignUsecase>(),
            get<CoreConfig>(),
            get<OnboardingPreference>(),
            get<MigratePlatformIfNeededUseCase>(),
            get<CleanupPlatformInfoAndLoginTokens>(),
            get<ClearOnboardingCache>()
        )
    }
    // Callers must request the LoginViewModel interface, because this module registers no
    // definition under the LoginViewModelImp type itself.
    factory<LoginViewModel> {
        // This factory has seventeen dependencies, the most in this module, covering platform
        // search and selection, authorization, consent and display toggles. Any new constructor
        // parameter needs a matching get() here, in the same position.
        LoginViewModelImp(
            get<SelectPlatformUsecase>(),
            get<SearchPlatformUsecase>(),
            get<AuthorizationUsecase>(),
            get<LogoutUsecase>(),
            get<AcceptConsentUsecase>(),
            get<GetTeaserBrandsUsecase>(),
            get<GetPlatformDesignUsecase>(),
            get<GetPlatformTextsUsecase>(),
            get<IsPlatformUsesSamlFlowUsecase>(),
            get<ExperimentalFeaturesEnabledUsecase>(),
            get<ShowBrandsAsImageUsecase>(),
            get<ShowScanIconUsecase>(),
            get<IsLoginUsecase>(),
            get<GetSelectedPlatformUsecase>(),
            get<ShouldShowConsentUsecase>(),
            get<GetCookieUsecase>(),
            get<CoreConfig>()
        )
    }
    factory<HomeViewModel> {
        // Both this factory and the DeveloperOptionsViewModelImp factory request
        // GetDummyErrorPageStateUseCase. Only the developer options factory also receives the
        // matching update use case.
        HomeViewModelImp(
            get<GetCookieUsecase>(),
            get<GetSelectedPlatformUsecase>(),
            get<IsLoginUsecase>(),
            get<LogoutUsecase>(),
            get<VerifyCookieExpirationUsecase>(),
            get<CoreConfig>(),
            get<GetDummyErrorPageStateUseCase>()
        )
    }
    factory<CategoriesViewModel> {
        // This is the only view model here with a single dependency, so changing its constructor
        // affects only this one get() call.
        CategoriesViewModelImp(
            get<GetCategoriesUsecase>()
        )
    }
    factory<SettingsViewModel> {
        // LogoutUsecase is also injected into the login and home view models, so several screens
        // can start a logout.
        SettingsViewModelImp(
            get<GetSelectedPlatformUsecase>(),
            get<ExperimentalFeaturesEnabledUsecase>(),
            get<GetPlatformInfoUsecase>(),
            get<LogoutUsecase>()
        )
    }
    factory<SearchViewModel> {
        // This factory supplies read, add and remove use cases for the search history, alongside
        // the selected platform.
        SearchViewModelImp(
            get<SearchHistoryUsecase>(),
            get<GetSelectedPlatformUsecase>(),
            get<AddQueryToHistoryUsecase>(),
            get<RemoveQueryFromHistoryUsecase>()
        )
    }
    factory<FeatureTogglesViewModel> {
        // This factory receives both the Update and Show use cases for brands-as-image and the
        // scan icon. LoginViewModelImp receives only the Show ones, so it can read these toggles
        // but not change them.
        FeatureTogglesViewModelImp(
            get<ExperimentalFeaturesEnabledUsecase>(),
            get<UpdateBrandsAsImageUsecase>(),
            get<UpdateScanIconUsecase>(),
            get<ShowBrandsAsImageUsecase>(),
            get<ShowScanIconUsecase>()
        )
    }

    factory<DeveloperOptionsViewModel> {
        // This factory receives read access to the cookie and to the login and refresh tokens, and
        // the only write access registered here to the dummy error page state.
        DeveloperOptionsViewModelImp(
            get<GetCookieUsecase>(),
            get<GetLoginTokenUsecase>(),
            get<GetRefreshTokenUsecase>(),
            get<GetDummyErrorPageStateUseCase>(),
            get<UpdateDummyErrorPageStateUseCase>()
        )
    }
}
