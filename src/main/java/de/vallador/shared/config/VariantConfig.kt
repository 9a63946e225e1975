/*
 * Builds the runtime configuration for one app variant by pairing a Country with an ApiConfig and
 * a BuildVariant. Each of the eighteen subclasses does its work inside the superclass call: it
 * reads the country's requestedWithValue, picks a backend environment and a URL set, and hands all
 * three to ApiConfig. Live variants hard-wire PRODUCTION and the default URLs from ApiConfigUtils.
 * Beta and Alpha variants take the environment from the caller and use a supplied UrlsConfig,
 * falling back to the default only when it is null. The three properties are vals set once at
 * construction.
 */
package de.vallador.shared.config

/**
 * The subclass chosen, not the country argument, decides buildVariant and how apiConfig is
 * derived. A sealed hierarchy lets callers match every variant exhaustively in a when.
 */
sealed class VariantConfig(
    val country: Country,
    val apiConfig: ApiConfig,
    val buildVariant: BuildVariant
) {

    /**
     * Accepts no override. The environment is always PRODUCTION, and the URLs always come from
     * ApiConfigUtils.getDefaultConfig for this country, so a Live variant cannot be pointed
     * elsewhere through this constructor. The parameter accepts any Country subtype; the DE suffix
     * does not restrict it.
     */
    class LiveConfigDE(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * The environment comes from the caller. A non-null urlsConfig is used as given, even if both
     * its fields are null. Only a null urlsConfig triggers the default lookup: BetaConfigDE(c,
     * env, null) uses getDefaultConfig(c, env).
     */
    class BetaConfigDE(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Built exactly like BetaConfigDE; the only difference is that buildVariant is ALPHA.
     */
    class AlphaConfigDE(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )


    /**
     * Same construction as LiveConfigDE. AT differs only in the class type, which callers match
     * on.
     */
    class LiveConfigAT(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * Same fallback rule as BetaConfigDE: the override wins when non-null, otherwise the default
     * for country and backendEnvironment is used.
     */
    class BetaConfigAT(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Mirrors BetaConfigAT except that buildVariant is ALPHA.
     */
    class AlphaConfigAT(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )

    /**
     * Production-only like the other Live variants; no URL override is accepted.
     */
    class LiveConfigBE(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * The caller picks the environment; a null urlsConfig means default URLs for that country and
     * environment.
     */
    class BetaConfigBE(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Alpha counterpart of BetaConfigBE, identical apart from BuildVariant.ALPHA.
     */
    class AlphaConfigBE(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )

    /**
     * Always PRODUCTION with default URLs resolved for the passed country.
     */
    class LiveConfigCH(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * An override applies only when non-null; otherwise the defaults are used.
     */
    class BetaConfigCH(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Same as BetaConfigCH but tagged ALPHA.
     */
    class AlphaConfigCH(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )

    /**
     * Always PRODUCTION with default URLs, whatever Country is passed.
     */
    class LiveConfigES(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * Caller-chosen environment; a null urlsConfig falls back to the defaults.
     */
    class BetaConfigES(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Same as BetaConfigES but tagged ALPHA.
     */
    class AlphaConfigES(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )

    /**
     * Always PRODUCTION with default URLs for the given country.
     */
    class LiveConfigIT(country: Country) :
        VariantConfig(
            country = country,
            apiConfig = ApiConfig(
                BackendEnvironment.PRODUCTION,
                country.requestedWithValue,
                ApiConfigUtils.getDefaultConfig(country, BackendEnvironment.PRODUCTION)
            ),
            buildVariant = BuildVariant.LIVE
        )

    /**
     * Caller-chosen environment; a null urlsConfig falls back to the defaults.
     */
    class BetaConfigIT(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.BETA
    )

    /**
     * Same as BetaConfigIT but tagged ALPHA.
     */
    class AlphaConfigIT(
        country: Country,
        backendEnvironment: BackendEnvironment,
        urlsConfig: UrlsConfig?
    ) : VariantConfig(
        country = country,
        apiConfig = ApiConfig(
            backendEnvironment,
            country.requestedWithValue,
            urlsConfig ?: ApiConfigUtils.getDefaultConfig(country, backendEnvironment)
        ),
        buildVariant = BuildVariant.ALPHA
    )

}
