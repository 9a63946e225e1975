/*
 * Produces dot-separated identifier strings of the form "CB.<feature>.<element>". Each nested
 * object stands for one feature and holds a featureIdentifier constant. Each enum inside it lists
 * the elements of one screen or dialog. Every enum entry keeps its short value private and exposes
 * only fullIdentifier, which joins appPrefix, the featureIdentifier of the enclosing object and
 * that value. The enum type name never enters the string, so uniqueness depends only on the
 * feature plus the value. Nothing is cached or stored, and the string is rebuilt on each read.
 */
package de.vallador.app.ui.utils

object CBAccessibilityIdentifiers {
    /**
     * First segment of every fullIdentifier in all features. The enum getters read it by name from
     * the outer object, so changing it renames every identifier at once.
     */
    const val appPrefix = "CB"
    
    object PlatformSelection {
        /**
         * Second segment for all three enums below. Each getter resolves featureIdentifier to the
         * closest enclosing object, so PlatformSelection strings never collide with Login strings
         * that share an element value such as "logoImage".
         */
        const val featureIdentifier = "PlatformSelection"
        
        enum class MainScreen(private val value: String) {
            LOGO_IMAGE("logoImage"),
            WELCOME_TEXT("welcomeText"),
            SEARCH_FIELD_LABEL("searchFieldLabel"),
            SEARCH_FIELD("searchField"),
            SEARCH_ITEM_TITLE("searchItemTitle"),
            SEARCH_ITEM_SUBTITLE("searchItemSubtitle"),
            SCAN_QR_BUTTON("scanQRButton");
            
            /**
             * Built on each access from the three segments; for example, SCAN_QR_BUTTON gives
             * "CB.PlatformSelection.scanQRButton". Callers only ever get this full string because
             * value is private.
             */
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        /**
         * Shares the PlatformSelection segment with MainScreen and FaqScreen. Their values differ
         * from one another, and that is what keeps every string in this feature distinct.
         */
        enum class SearchScreen(private val value: String) {
            INITIAL_IMAGE("initialImage"),
            INITIAL_TEXT("initialText"),
            SEARCH_RESULTS("searchResults"),
            NO_RESULTS_IMAGE("noResultsImage"),
            NO_RESULTS_TEXT("noResultsText"),
            NO_RESULTS_TITLE("noResultsTitle");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        enum class FaqScreen(private val value: String) {
            TITLE("title"),
            HEADER("header"),
            SECTIONS("sections"),
            FOOTER("footer");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object Login {
        const val featureIdentifier = "Login"
        
        enum class MainScreen(private val value: String) {
            LOGO_IMAGE("logoImage"),
            WELCOME_TEXT("welcomeText"),
            SUBTITLE_TEXT("subtitleText"),
            EMAIL_FIELD("emailField"),
            EMAIL_FIELD_ERROR("emailFieldError"),
            PASSWORD_FIELD("passwordField"),
            PASSWORD_FIELD_ERROR("passwordFieldError"),
            /**
             * The string follows the value, not the entry name, so INVALID_INPUT yields
             * "CB.Login.invalidInputError".
             */
            INVALID_INPUT("invalidInputError"),
            FORGOT_PASSWORD_BUTTON("forgotPasswordButton"),
            REGISTER_BUTTON("registerButton"),
            LOGIN_BUTTON("loginButton"),
            FOOTER_TEXT("footerText"),
            BACK_TO_SELECTION_BUTTON("backToSelectionButton"),
            COMPANIES_LOGOS_TITLE("companiesLogosTitle"),
            COMPANIES_LOGO_BUTTON("companiesLogoButton"),
            COMPANIES_LOGOS_LIST("companiesLogosList"),
            COMPANIES_LOGO_ITEM("companiesLogoItem"),
            CBG3_MOBILE_HEADLINE("cbg3MobileHeadline"),
            CBG3_MOBILE_SUBLINE_1("cbg3MobileSubline1"),
            CBG3_MOBILE_SUBLINE_2("cbg3MobileSubline2");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        /**
         * ForgotPasswordDialog, RegisterDialog and SAMLDialog reuse values such as "title",
         * "topButton" and "bottomButton" under the same Login segment. As a result, TITLE in any
         * of the three yields the same "CB.Login.title".
         */
        enum class ForgotPasswordDialog(private val value: String) {
            TITLE("title"),
            SUBTITLE_1("subtitle1"),
            SUBTITLE_2("subtitle2"),
            TOP_BUTTON("topButton"),
            BOTTOM_BUTTON("bottomButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        enum class RegisterDialog(private val value: String) {
            TITLE("title"),
            SUBTITLE("subtitle"),
            TOP_BUTTON("topButton"),
            BOTTOM_BUTTON("bottomButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        enum class SAMLDialog(private val value: String) {
            TITLE("title"),
            SUBTITLE("subtitle"),
            TOP_BUTTON("topButton"),
            BOTTOM_BUTTON("bottomButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object General {
        const val featureIdentifier = "General"
        
        enum class Items(private val value: String) {
            LOADING("loading"),
            WEB_VIEW("webView");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
        
        /**
         * Navigation entries under the General segment; for example, HOME_BUTTON yields
         * "CB.General.homeButton".
         */
        enum class MenuItems(private val value: String) {
            BACK_BUTTON("backButton"),
            PROFILE_BUTTON("profileButton"),
            NEARBY_BUTTON("nearbyButton"),
            CATEGORIES_BUTTON("categoriesButton"),
            BOOKMARKS_BUTTON("bookmarksButton"),
            SEARCH_BUTTON("searchButton"),
            HOME_BUTTON("homeButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object Categories {
        const val featureIdentifier = "Categories"
        
        enum class MainScreen(private val value: String) {
            CATEGORY("category"),
            SUBCATEGORY("subcategory"),
            LIST("list"),
            NO_DATA("noData");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object Settings {
        const val featureIdentifier = "Settings"
        
        /**
         * SECTION and SETTINGS_ITEM are single values, so every element tagged with one of them
         * gets the identical string "CB.Settings.section" or "CB.Settings.settingsItem".
         */
        enum class MainScreen(private val value: String) {
            SECTION("section"),
            LOGOUT_BUTTON("logoutButton"),
            VERSION_STRING("versionString"),
            SETTINGS_ITEM("settingsItem"),
            TERMS_OF_USE_ITEM("termsOfUseItem"),
            LEGAL_NOTICE_ITEM("legalNoticeItem"),
            PRIVACY_ITEM("privacyItem"),
            SUPPORT_REQUEST_ITEM("supportRequestItem"),
            LANGUAGE_ITEM("languageItem"),
            PUSH_NOTIFICATIONS_SWITCH("pushNotificationsSwitch"),
            MY_DATA_ITEM("myDataItem");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object Search {
        const val featureIdentifier = "Search"
        
        enum class MainScreen(private val value: String) {
            SEARCH_BAR("searchBar"),
            NO_HISTORY("noHistory"),
            HISTORY_LIST("historyList"),
            /**
             * HISTORY_ITEM and HISTORY_ITEM_DELETE have one value each, so the string does not
             * tell individual history rows apart.
             */
            HISTORY_ITEM("historyItem"),
            HISTORY_ITEM_DELETE("historyItemDelete"),
            SEARCH_RESULT("searchResult");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object OnboardingScreen {
        /**
         * The feature segment here itself ends in "Screen", giving strings such as
         * "CB.OnboardingScreen.skipButton".
         */
        const val featureIdentifier = "OnboardingScreen"
        
        enum class MainScreen(private val value: String) {
            LOGO_IMAGE("logoImage"),
            TITLE("title"),
            SUBTITLE("subtitle"),
            TOP_BUTTON("topButton"),
            BOTTOM_BUTTON("bottomButton"),
            SKIP_BUTTON("skipButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
    
    object PermissionDialog {
        /**
         * Follows the same pattern; for example, POSITIVE_BUTTON gives
         * "CB.PermissionDialog.positiveButton".
         */
        const val featureIdentifier = "PermissionDialog"
        
        enum class MainScreen(private val value: String) {
            TITLE("title"),
            TEXT("text"),
            NEGATIVE_BUTTON("negativeButton"),
            POSITIVE_BUTTON("positiveButton");
            
            val fullIdentifier: String
                get() = "$appPrefix.$featureIdentifier.$value"
        }
    }
}
