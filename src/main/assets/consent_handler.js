// Consent page: the page reports the login status through window.app; a hash and a token
// mean consent was accepted, null means it was denied.
(function () {
    var bridge = window.android_cbg3app_interface;
    if (!bridge) return;
    var app = window.app = window.app || {};
    app.loginStatusChanged = function (userHash, loginToken) {
        bridge.loginStatusChanged(userHash == null ? null : String(userHash),
            loginToken == null ? null : String(loginToken));
    };
})();
