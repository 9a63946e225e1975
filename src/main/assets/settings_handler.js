// Settings and content pages: logout (login status null) goes to the app.
(function () {
    var bridge = window.android_cbg3app_interface;
    if (!bridge) return;
    var app = window.app = window.app || {};
    app.loginStatusChanged = function (userHash, loginToken) {
        bridge.loginStatusChanged(userHash == null ? null : String(userHash),
            loginToken == null ? null : String(loginToken));
    };
})();
